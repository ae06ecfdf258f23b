/*
 * canRun and execute both call findRemoteBranch, so the action is enabled exactly when execute has
 * an item whose ref it can hand to PushActions.push, together with the repository, the current
 * head and the error handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a push on the selected branch, or on the selected remote when no local branch is selected.
 */
public final class PushBranchAction extends AbstractBranchAction
{
	public PushBranchAction(RevisionViewModel revisionViewModel)
	{
		super(revisionViewModel);
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		return findRemoteBranch(repoContext) != null;
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		PushActions.push(Assertions.requireNotNull(findRemoteBranch(repoContext)).getRef(), repoContext.getRepository(), repoContext.getCurrentHead(), actionContext, getErrorHandler());
	}

	@Nullable
	private static ReferenceItem findRemoteBranch(@NotNull RepoContext repoContext)
	{
		final RefSelection2 selection = repoContext.getFileOptions();
		final PullRequestReviewBase branchItem = selection.getSingleBranch();
		// A single selected item whose ref is not a branch falls through to the single remote,
		// which may also be null and then disables the action.
		if (branchItem != null && branchItem.getRef().isBranch())
			return branchItem;
		else
			return selection.getSingleRemote();
	}
}
