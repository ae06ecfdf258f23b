/*
 * Copies the short form of each selected commit id, built by ObjectIds.toShortString, one id per
 * line.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CopySubjectAction extends RevisionCopyAction
{
	CopySubjectAction(RevisionViewModel source, ActionOptions sink)
	{
		super(source, sink);
	}
	
	@Override
	protected boolean checkApplicable(@NotNull RepoContext context, @Nullable ActionContext detail)
	{
		if( !super.checkApplicable(context, detail) )
		{
			return false;
		}
		else
		{
			// The base check already requires at least one selected commit, so only the first
			// commit's parent id decides; a commit without a parent id disables the action.
			List commits = context.getTreeOptions().getCommits();
			/* only applicable if the first selected commit has a first parent */
			return commits.isEmpty() || ((CommitNode)commits.get(0)).getParentId() != null;
		}
	}
	
	@Override
	@NotNull
	protected String formatLine(@NotNull CommitNode node)
	{
		return ObjectIds.toShortString(node.getCommitId());
	}
}
