package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Merges a merge request on the GitLab server.
 */
class GitLabLocalMergeOperation
    extends AbstractRefreshOperation {
  /**
   * Passed as the expected head so the server accepts the merge only for the commits seen locally.
   */
  private final Sha1Digest headCommit;
  /**
   * The additional commit message. It may be null or empty.
   */
  private final String commitMessage;

  /**
   * Creates a new operation to merge the given merge request on the server.
   *
   * @param mergeRequest The merge request to merge.
   * @param headCommit The head commit of the merge request.
   * @param repository The repository the merge request belongs to.
   * @param commitMessage The additional commit message, may be null.
   */
  public GitLabLocalMergeOperation(@NotNull final MergeRequestSpec mergeRequest, @NotNull final Sha1Digest headCommit,
                                   @NotNull final SourceSelection repository,
                                   @Nullable final String commitMessage,
                                   @NotNull final ProviderRefreshRequester settings,
                                   @NotNull final ServiceLocator config,
                                   @NotNull final OperationHost operationHost,
                                   @NotNull final ExecutorProvider executor,
                                   @NotNull final ShellScope monitor) {
    super(mergeRequest, repository, settings, config, operationHost, executor, GitLabTerms.GITLAB, monitor, false);

    this.headCommit = headCommit;
    this.commitMessage = commitMessage;
  }

  /**
   * Accepts the merge request on the GitLab server; nothing is merged in the local repository. The
   * connection's repository ID is taken from the request's branch ref name through a cast.
   */
  protected void mergeLocally(@NotNull final MergeRequestSpec item, @NotNull final ServiceLocator config,
                              @NotNull final SourceSelection repository,
                              final RepositoryClient client, final Flag flag, @NotNull final ShellScope monitor)
    throws GitException {
    final BitBucketInlineComment request = (BitBucketInlineComment)item.getEdge();
    final GitLabMergeRequestApi api = GitLabAction.createConnection(true, config, repository,
                                                                    (GitLabProjectId)((BitBucketInlineComment)item.getEdge()).getBranchRef().getRepositoryId(), monitor);
    api.acceptMergeRequest(request, MergeRequestCommits.create(headCommit, client.openRepository(), flag), commitMessage);
  }

  @Override
  protected void runOperation(@NotNull final DirectedRelation item, @NotNull final ServiceLocator config,
                              @NotNull final SourceSelection repository,
                              final RepositoryClient client, final Flag flag, @NotNull final ShellScope monitor)
    throws GitException {
    // Every item reaching this operation is expected to be a MergeRequestSpec; any other type
    // fails the cast.
    mergeLocally(((MergeRequestSpec)item), config, repository, client, flag, monitor);
  }
}
