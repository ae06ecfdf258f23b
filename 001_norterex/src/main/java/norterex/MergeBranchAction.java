/*
 * Merges the single selected branch, enabled only when exactly one branch is selected and HEAD is
 * not part of the selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MergeBranchAction extends AbstractBranchAction
{
	public MergeBranchAction( RevisionViewModel context )
	{
		super( context );
	}

	@Override
	protected boolean canRun(
			@NotNull RepoContext context,
			@NotNull ActionContext actionContext )
	{
		final RefSelection2 selection = context.getFileOptions( );
		return selection.getSingleBranch() != null && !selection.isHeadIncluded();
	}

	@Override
	protected void execute(
			@NotNull RepoContext context,
			@NotNull ActionContext actionContext )
	{
		// Relies on canRun having checked for a single branch. The merge receives that branch's
		// node id and ref together with BranchState2.EMPTY.
		final PullRequestReviewBase branch = Assertions.requireNotNull( context.getFileOptions().getSingleBranch() );
		MergeAction.runMerge( context.getRepository(), branch.getNode().getId(), branch.getRef(), BranchState2.EMPTY, actionContext );
	}
}
