/*
 * Offers creating a pull request for a branch taken either from the tree selection or from a
 * single selected pull request review. The action is enabled once the repository info names a
 * GitHub repository, and it can run once a branch is also found. execute installs a status source
 * that opens a client, looks up the branch's commit and plans a push. If no push is needed it
 * calls the provider directly; otherwise it returns a dialog whose handler,
 * PushAndCreatePullRequest, leads through its task to pushBranch, which makes the same provider
 * call after pushing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action to create a pull request for a branch, pushing the branch first if needed.
 */
public final class CreatePullRequestAction extends AbstractBranchAction
{
	public static void pushBranch(@NotNull CommitRef3 branch, @NotNull PushPlan pushPlan, @NotNull ThrowingRunnable2 onPushed, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull ProgressSink progress, @NotNull Flag flag, @NotNull ShellScope shellScope) throws GitException
	{
		Remote remote = pushPlan.pushInfo;
		PushRefMapBuilder builder = new PushRefMapBuilder();
		CommitRef3 remoteBranch = pushPlan.remoteBranch;
		// With a known remote branch, the local branch is mapped by a forced refspec onto that
		// branch's full name; without one it is left unresolved, and build is told which case
		// applies.
		if (remoteBranch != null)
		{
			builder.addTarget(branch, RefSpec.forced(pushPlan.remoteBranch.getFullName()));
		}
		else
		{
			builder.addUnresolved(branch);
		}

		PushRefMap refMap = builder.build(remoteBranch != null);
		PushOperation operation = new PushOperation(remote, refMap, false, shellScope);
		operation.setPushMode(PushMode.off);
		operation.execute(client, output, progress, flag);
		// Reached only when execute returns without throwing, so the follow-up step never runs
		// after a failed push.
		onPushed.run();
	}

	private final ProviderConnector connector;
	private final boolean fromTrackingRef;

	public CreatePullRequestAction(RevisionViewModel viewModel, ProviderConnector connector, boolean fromTrackingRef)
	{
		super(viewModel);

		this.connector = connector;
		this.fromTrackingRef = fromTrackingRef;
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		GitHubRepository info = findPullRequest(repoContext);
		if (info == null)
			return false;
		// Unlike isEnabledFor, running also needs a branch from findRemoteBranch.
		return findRemoteBranch(repoContext) != null;
	}

	@Override
	protected boolean isEnabledFor(@NotNull RepoContext repoContext, @Nullable ActionContext actionContext)
	{
		return findPullRequest(repoContext) != null;
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		RepositoryInfo repository = repoContext.getRepository();
		CommitRef3 branch = Assertions.requireNotNull(findRemoteBranch(repoContext));
		actionContext.getWorkspace().setStatusSource((environment, progress, flag, scope) ->
		{
			try (RepositoryClient client = environment.createClientEnvironment(repository))
			{
				RepoContext4 refs = RepoContext4.open(client.openRepository().getHandle(), true);
				Sha1Digest commitId = refs.lookupValue(branch);
				// The branch is resolved again inside the task; if it no longer has a commit, the
				// task ends with a warning.
				if (commitId == null)
				{
					ConfigTask.log.warn("Branch not found anymore.");
					return null;
				}
				PushPlan pushPlan = PushActions.planPush(branch, commitId, repository, repoContext.getCurrentHead(), null, scope);
				if (pushPlan == null)
				{
					ConfigTask.log.warn("Push configuration could not be detected.");
					return null;
				}
				Provider provider = connector.connect(repository);
				// Wrapped as a runnable so it can run at once or be handed on to the push path.
				ThrowingRunnable2 createPullRequest = () -> provider.updateRef(branch, null);
				if (!pushPlan.needsPush)
				{
					createPullRequest.run();
					return null;
				}

				return dialogScope -> new OptionDialog("stdCreatePullRequestPush", "Create a Pull Request", "Branch needs to be pushed first.", "The local " +
						"branch has to be pushed to the remote repository before a pull request can be created.", "Push", false, dialogScope).show(new
						PushAndCreatePullRequest(this, actionContext, repository, branch, pushPlan, createPullRequest, client, scope));
			}
		});
	}

	@Nullable
	private GitHubRepository findPullRequest(@NotNull RepoContext repoContext)
	{
		PullRequestTimeline repoInfo = repoContext.getRepoInfo();
		return repoInfo.getRepository();
	}

	@Nullable
	private CommitRef3 findRemoteBranch(@NotNull RepoContext repoContext)
	{
		// The tree selection counts only when it names an actual branch; otherwise the single
		// branch of the file options is used when it is a PullRequestReview, and anything else
		// yields null.
		if (fromTrackingRef)
		{
			BranchState branchState = repoContext.getTreeOptions().getSelection();
			CommitRef3 branch = branchState != null ? branchState.getBranch() : null;
			return branch != null && branch.isBranch() ? branch : null;
		}
		else
		{
			PullRequestReviewBase view = repoContext.getFileOptions().getSingleBranch();
			if (view instanceof PullRequestReview)
			{
				PullRequestReview review = (PullRequestReview)view;
				return review.getRef();
			}
		}
		return null;
	}
}
