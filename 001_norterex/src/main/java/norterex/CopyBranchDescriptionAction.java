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
		// Also requires a non-empty entry on the selection.
		return selected != null && !selected.getEntry().isEmpty();
	}

	@Override
	@NotNull
	protected String formatBranch(@NotNull TaskContext branch)
	{
		return branch.getDescription();
	}
}
