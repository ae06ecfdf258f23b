/*
 * Refresh operation that merges a pull request on Bitbucket with a given commit message.
 * runOperation casts the generic relation to a RepositoryPullRequest and calls performMerge.
 * performMerge finds the Bitbucket repository from the pull request's branch ref, prepares an API
 * client for it and calls mergePullRequest.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class MergePullRequestOnServer extends AbstractRefreshOperation {

    private final String message;

    public MergePullRequestOnServer(
        @NotNull RepositoryPullRequest pullRequest,
        @NotNull SourceSelection project,
        @NotNull String message,
        @NotNull ProviderRefreshRequester settings,
        @NotNull ServiceLocator repository,
        @NotNull OperationHost host,
        @NotNull ExecutorProvider executors,
        @NotNull ShellScope scope)
    {
        // Passes the Bitbucket provider names along with the shared context to the superclass.
        super(
            pullRequest,
            project,
            settings,
            repository,
            host,
            executors,
            BitbucketProviderNames.providerNames,
            scope,
            false
        );

        // The message is fixed at construction, as entered on the merge page and passed in by
        // MergePullRequestTask.
        this.message = message;
    }

    /**
     * Merges the pull request on the server with the entered message.
     */
    protected void performMerge(
        @NotNull RepositoryPullRequest pullRequest,
        @NotNull ServiceLocator repository,
        @NotNull SourceSelection stats,
        RepositoryClient ignored,
        Flag progress,
        @NotNull ShellScope scope
    ) throws IOException, GitException {
        RevisionDetails revision = ((RevisionDetails) pullRequest.getEdge());
        // The target repository comes from the branch ref of the pull request's edge, cast to a
        // Bitbucket id; any other id type fails with a ClassCastException.
        BitbucketRepositoryId upstream = (BitbucketRepositoryId) revision.getBranchRef().getRepositoryId();

        BitbucketPullRequests api = (BitbucketPullRequests) BitbucketOperation.prepareOperation(
            true,
            repository,
            stats,
            upstream,
            scope
        ).first;

        api.mergePullRequest(revision, message);
    }

    @Override
    protected void runOperation(
        @NotNull DirectedRelation pullRequest,
        @NotNull ServiceLocator repository,
        @NotNull SourceSelection stats,
        RepositoryClient ignored,
        Flag progress,
        @NotNull ShellScope scope
    ) throws IOException, GitException {
        performMerge(
            (RepositoryPullRequest) pullRequest,
            repository,
            stats,
            ignored,
            progress,
            scope
        );
    }
}
