/*
 * Review update step that passes an editComment call, with the target activity item and the given
 * message, to the cache's runAndCache along with the client.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class ThreadResolveVisitor extends ReviewUpdater {
    /**
     * The item and message are fixed at construction, so each postComment run sends the same edit.
     */
    final ActivityItem target;
    final String message;

    ThreadResolveVisitor(GitHubOperationFactory norteRexConnector, ServiceLocator locator, GitHubHost securityManager, ActivityItem target, String message) {
        super(locator, securityManager);
        this.target = target;
        this.message = message;
    }

    @Override
    protected void postComment(@NotNull RepoPaths repoPaths, @NotNull PullRequestClient client, @NotNull PullRequestCache cache, @NotNull RepositoryClient repositoryClient, @NotNull CommandOutputSink out, @NotNull RepositoryChangeListener m_changePreview, @NotNull TouchedProviderListener m_refresher, @NotNull ProgressSink sink, @NotNull Flag flag, @NotNull ShellScope scope) throws IOException {
        // Copies into locals so the lambda captures the values directly rather than this.
        ActivityItem activity = target;

        String m = message;

        // Routing the edit through runAndCache keeps the cached pull request state in step with
        // the server change.
        cache.runAndCache(pullRequestClient -> pullRequestClient.editComment(activity, m), client);
    }
}
