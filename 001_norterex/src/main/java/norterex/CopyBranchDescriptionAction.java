package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CopyBranchDescriptionAction extends BranchCopyAction
{
	CopyBranchDescriptionAction(RevisionViewModel source, ActionOptions sink)
	{
		super(source, sink);
	}

	@Override
	protected boolean checkApplicable(@NotNull RepoContext context, @Nullable ActionContext detail)
	{
		StatusEntry selected = context.getCommitOptions().getSelectedItem();
		// Also requires an entry other than the root, whose relative path is empty.
		return selected != null && !selected.getPath().isRoot();
	}

	@Override
	@NotNull
	protected String formatBranch(@NotNull TaskContext branch)
	{
		return branch.getCanonicalName();
	}
}
