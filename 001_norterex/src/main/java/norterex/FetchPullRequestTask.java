/*
 * Fetches one pull request's record into the repository. The author is mapped to a ChangeGroup
 * target, and the record, wrapped in a one-element list, goes to
 * PullRequestFetchOperation.fetchAnchors with the client, the output monitor and the progress
 * sink.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * RepoTask for fetching pull requests.
 */
final class FetchPullRequestTask extends SingleRepositoryOperation {

    /**
     * Set once at construction, so each task handles exactly this pull request.
     */
    private final PullRequestItem pullRequest;

    public FetchPullRequestTask(RepoPaths treeData, PullRequestItem pullRequest) {
        super(treeData);
        this.pullRequest = pullRequest;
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
        LOG.info("Fetching pull request #" + pullRequest.getId());
        // The fetch target comes from the pull request's author, not from the repository.
        ChangeGroup target = ProviderType.toService(pullRequest.getAuthor());
        PullRequestFetchOperation.fetchAnchors(
                Collections.singletonList(pullRequest.getRecord()), false,
                clientEnvironment,
                operationContext.getMonitor(),
                target,
                progressMonitor
        );
        return null;
    }

}
