/*
 * Refresh operation that applies a review state and message to a GitHub pull request. The parent
 * calls runOperation, which narrows the relation to a GitHubPullRequestReference and hands it to
 * applyUpdate. That method builds a PullRequestClient for the pull request's branch repository and
 * calls mergePullRequest with the stored message and ReviewStateRef. The message and state are
 * fixed at construction.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ReviewStateUpdate extends AbstractRefreshOperation
{
  /**
   * May be null; it is passed unchanged to mergePullRequest.
   */
  private final String message;
  @NotNull private final ReviewStateRef reviewState;

  public ReviewStateUpdate(GitHubPullRequestReference reference,
                           @NotNull SourceSelection sources,
                           @Nullable String message,
                           @NotNull ProviderRefreshRequester listener,
                           @NotNull ServiceLocator services,
                           @NotNull OperationHost host,
                           @NotNull ExecutorProvider executorProvider,
                           @NotNull ReviewStateRef reviewState,
                           @NotNull ShellScope scope,
                           boolean provider)
  {
    // Fixes the GitHub label set for the parent; the other arguments pass through unchanged.
    super(reference, sources, listener, services, host, executorProvider, PullRequestLabels.GITHUB_LABELS, scope, provider);
    this.message = message;
    this.reviewState = reviewState;
  }

  protected void applyUpdate(@NotNull GitHubPullRequestReference reference,
                             @NotNull ServiceLocator services,
                             @NotNull SourceSelection source,
                             RepositoryClient progress,
                             Flag executor,
                             @NotNull ShellScope scope) throws IOException, GitException
  {
    // Both casts assume the reference holds a GitHubPullRequest whose branch repository is a
    // GitHubRepository.
    final GitHubPullRequest pullRequest = (GitHubPullRequest)reference.getEdge();
    // Only the first member of createGitHubClient's result is used, cast to PullRequestClient.
    final PullRequestClient reviewUpdater = (PullRequestClient)ReviewUpdater.createGitHubClient(
      true, services, source, (GitHubRepository)((GitHubPullRequest)reference.getEdge()).getBranchRef()
        .getRepositoryId(), services.getNotifier(), scope).first;
    reviewUpdater.mergePullRequest(pullRequest, this.message, this.reviewState);
  }

  @Override
  protected void runOperation(@NotNull final DirectedRelation relation,
                              @NotNull final ServiceLocator services,
                              @NotNull final SourceSelection source,
                              final RepositoryClient progress,
                              final Flag executor,
                              @NotNull final ShellScope scope) throws IOException, GitException
  {
    // The relation must be a GitHubPullRequestReference, or the cast throws ClassCastException.
    this.applyUpdate((GitHubPullRequestReference)relation, services, source, progress, executor, scope);
  }
}
