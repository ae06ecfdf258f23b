/*
 * Dialog handler that registers an ApproveSubmitTask for the stored repository with the workspace
 * from the action context when its resetCache hook runs.
 */
package norterex;

class ApprovePullRequestTask extends OptionHandler2 {

	final ApprovePullRequestAction action;
	final ActionContext context;
	final RepositoryInfo commit;
	final PullRequestItem pullRequest;

	ApprovePullRequestTask(ApprovePullRequestAction action, ActionContext context, RepositoryInfo commit, PullRequestItem pullRequest) {
		this.action = action;
		this.context = context;
		this.commit = commit;
		this.pullRequest = pullRequest;
	}

	@Override
	protected void resetCache() {
		// The repository stored in commit is also passed as the operation's RepoPaths.
		context.getWorkspace().registerCommand(
                new ApproveSubmitTask(this, commit),
                new OperationName("Close Pull Request")
        );
	}

}
