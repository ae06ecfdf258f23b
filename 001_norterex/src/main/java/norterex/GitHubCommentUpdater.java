package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Posts one comment to the pull request of the stored reference when the updater runs.
 */
class GitHubCommentUpdater extends ReviewUpdater {
  final GitHubPullRequestReference target;
  final String text;

  /**
   * The fields are assigned before the super constructor runs; this needs flexible constructor
   * bodies.
   */
  GitHubCommentUpdater(GitHubHost host, ServiceLocator services, SessionProvider reviewHost, GitHubPullRequestReference reference, String title) {
    this.target = reference;
    this.text = title;
    super(services, reviewHost);
  }

  @Override
  protected void postComment(@NotNull RepoPaths t, @NotNull PullRequestClient pullClient, @NotNull PullRequestCache details,
                         @NotNull RepositoryClient clientEnvironment, @NotNull CommandOutputSink context,
                         @NotNull RepositoryChangeListener modelListener, @NotNull TouchedProviderListener refreshListener,
                         @NotNull ProgressSink progressMonitor2, @NotNull Flag progressMonitor,
                         @NotNull ShellScope conflictHandler) throws IOException {
    GitHubPullRequestReference reference = this.target;
    String title = this.text;
    // The client call goes through the details supplier rather than directly on pullClient; the
    // comment is posted as the pull request's issue comment (addComment reads a comment by its id).
    details.runAndCache((client) -> client.addReview((GitHubPullRequest)reference.getEdge(), title), pullClient);
  }
}
