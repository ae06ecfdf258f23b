/*
 * Repository operation that closes a pull request in three steps. It connects to the provider
 * through the owning PullRequestCloseAction's connector, then pushes the pull request record
 * through that provider. Last, it deletes the pull request's ref with a RefCommand from the
 * repository client, reporting through the output sink's monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ClosePullRequestTask extends AbstractDisabledOperation {

    /**
     * Only this action's connector is read, in runOnRepository.
     */
    final PullRequestCloseAction action;
    final RepositoryInfo commit;
    final PullRequestItem pullRequest;

    ClosePullRequestTask(PullRequestCloseAction action, RepoPaths data, RepositoryInfo commit, PullRequestItem pullRequest) {
        super(data);
        this.action = action;
        this.commit = commit;
        this.pullRequest = pullRequest;
    }

    /**
     * Always enabled; availability is decided earlier by the action's canRun in
     * PullRequestActionBase.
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
        Provider repo = action.connector.connect(commit);
        // The cast requires the entry's record to be a GitHubPullRequest.
        GitHubPullRequest item = (GitHubPullRequest) pullRequest.getRecord();
        repo.push(item);
        // The ref is computed after push, so deletion happens only once push has returned without
        // throwing.
        CommitRef3 head = PullRequestRef.refOf(item);
        RefCommand dropLocalPullRequestAction = clientEnvironment.createRefCommand();
        dropLocalPullRequestAction.deleteRef(head, operationContext.getMonitor());
        return null;
    }

}
