package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the target comment through the cache, which drops it from the cached comments.
 */
class GitHubCommentDeleter extends ReviewUpdater {
    final ActivityItem target;

    GitHubCommentDeleter(GitHubOperationFactory norteRexConnector, ServiceLocator locator, GitHubHost securityManager, ActivityItem target) {
        super(locator, securityManager);
        this.target = target;
    }

    @Override
    protected void postComment(@NotNull RepoPaths repoPaths, @NotNull PullRequestClient client, @NotNull PullRequestCache cache, @NotNull RepositoryClient repositoryClient, @NotNull CommandOutputSink out, @NotNull RepositoryChangeListener m_changePreview, @NotNull TouchedProviderListener m_refresher, @NotNull ProgressSink sink, @NotNull Flag flag, @NotNull ShellScope scope) throws IOException {
        // Like the edit visitor, the call goes through the cache, which drops the deleted comment.
        cache.deleteAndUncache(target, client);
    }
}
