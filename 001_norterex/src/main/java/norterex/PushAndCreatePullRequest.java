/*
 * Option handler for the push dialog that keeps the action context, repository, branch, push plan,
 * follow-up runnable, client and scope; its resetCache registers a PushAndCreatePullRequestTask,
 * which reads these fields to push.
 */
package norterex;

class PushAndCreatePullRequest extends OptionHandler2
{
	final ActionContext executor;
	final RepositoryInfo repository;
	final CommitRef3 branch;
	final PushPlan pushConfig;
	/**
	 * Run by pushBranch once the push returns without throwing.
	 */
	final ThrowingRunnable2 onDone;
	final RepositoryClient environment;
	final ShellScope monitor;

	PushAndCreatePullRequest(CreatePullRequestAction action, ActionContext actionContext, RepositoryInfo repository, CommitRef3 branch, PushPlan pushPlan, ThrowingRunnable2 onPushed,
			RepositoryClient client, ShellScope shellScope)
	{
		executor = actionContext;
		this.repository = repository;
		this.branch = branch;
		pushConfig = pushPlan;
		onDone = onPushed;
		environment = client;
		monitor = shellScope;
	}

	@Override
	protected void resetCache()
	{
		executor.getWorkspace().registerCommand(new PushAndCreatePullRequestTask(this, repository), new OperationName("Close Pull Request"));
	}
}
