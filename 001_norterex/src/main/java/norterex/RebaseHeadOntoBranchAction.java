/*
 * Passes the ref of the single selected branch to RebaseAction.rebase, together with the
 * repository and the action context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseHeadOntoBranchAction extends AbstractBranchAction
{
	public RebaseHeadOntoBranchAction(RevisionViewModel revisionViewModel)
	{
		super(revisionViewModel);
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		final RefSelection2 selection = repoContext.getFileOptions();
		// Disabled when the selection includes HEAD, even if exactly one branch is selected.
		return selection.getSingleBranch() != null && !selection.isHeadIncluded();
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		final PullRequestReviewBase singleBranch = Assertions.requireNotNull(repoContext.getFileOptions().getSingleBranch());
		RebaseAction.rebase(repoContext.getRepository(), singleBranch.getRef(), actionContext);
	}
}
