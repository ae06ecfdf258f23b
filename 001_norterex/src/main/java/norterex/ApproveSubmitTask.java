/*
 * Repository operation that connects to the provider through the owning action's connector and
 * fetches the selected pull request. It then deletes that pull request's ref with a ref command
 * from the repository client.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ApproveSubmitTask extends AbstractDisabledOperation {

	final ApprovePullRequestTask task;

	ApproveSubmitTask(ApprovePullRequestTask task, RepoPaths data) {
		super(data);
		this.task = task;
	}

	/**
	 * Reports itself enabled unconditionally; whether the action may run is decided earlier by
	 * canRun.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	@Nullable
	protected EdtTask runOnRepository(
            @NotNull TaskContext treeData,
            @NotNull RepositoryClient clientEnvironment,
            @NotNull CommandOutputSink operationContext,
			@NotNull RepositoryChangeListener listener,
            @NotNull ProgressSink progressMonitor,
            @NotNull Flag flag
    ) throws GitException {
		// The cast assumes the entry's record is a GitHubPullRequest; any other record type throws
		// ClassCastException.
		Provider repo = task.action.connector.connect(task.commit);
		GitHubPullRequest item = (GitHubPullRequest) task.pullRequest.getRecord();
		// The fetch runs before the ref is computed and deleted, so an exception from it stops the
		// method before deleteRef is reached.
		repo.fetch(item);
		CommitRef3 base = PullRequestRef.refOf(item);
		RefCommand approvePullRequest = clientEnvironment.createRefCommand();
		approvePullRequest.deleteRef(base, operationContext.getMonitor());
		return null;
	}

}
