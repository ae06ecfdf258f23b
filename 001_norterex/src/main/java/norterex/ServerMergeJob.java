package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Background job to merge a Pull Request on the server.
 */
class ServerMergeJob extends AbstractRefreshOperation
{
  public ServerMergeJob(BitbucketServerPullRequestReference parent,
                        @NotNull SourceSelection pullRequest,
                        @NotNull ProviderRefreshRequester refStore,
                        @NotNull ServiceLocator repository,
                        @NotNull OperationHost handler,
                        @NotNull ExecutorProvider iface,
                        @NotNull ShellScope scope)
  {
    // The trailing false is passed unchanged to the base refresh operation.
    super( parent, pullRequest, refStore, repository, handler, iface, PullRequestTerms.terms, scope, false );
  }

  /**
   * Merges the given item on the Bitbucket Server.
   *
   * @param item Item.
   * @param serviceLocator Service locator.
   * @param pullRequestSelection Pull Request selection.
   * @param defaultScope Shell scope.
   *
   * @throws GitException For error merging.
   */
  protected void runOperation(@NotNull BitbucketServerPullRequestReference item, @NotNull ServiceLocator serviceLocator,
                              @NotNull SourceSelection pullRequestSelection,
                              RepositoryClient repositoryClient, Flag cancelFlag,
                              @NotNull ShellScope defaultScope)
      throws GitException
  {
    // The item must hold a Bitbucket pull request; another type fails the cast.
    BitbucketServerPullRequest pullRequest = (BitbucketServerPullRequest) item.getEdge();
    // The session is opened for the repository of the pull request's branch ref, so a fork's pull
    // request merges via that repository's service.
    BitbucketServerRepositoryId origin = (BitbucketServerRepositoryId) pullRequest.getBranchRef().getRepositoryId();
    ((BitBucketPullRequestService) StashActionBase.createStashSession(
        true, serviceLocator, pullRequestSelection, origin, defaultScope ).first).mergePullRequest( pullRequest );
  }

  @Override
  protected void runOperation(@NotNull DirectedRelation object, @NotNull ServiceLocator serviceLocator,
                              @NotNull SourceSelection sourceSelection,
                              RepositoryClient repositoryClient, Flag cancelFlag,
                              @NotNull ShellScope defaultScope)
      throws GitException
  {
    // Base-class entry point; assumes every object passed here is a BitbucketServerPullRequestReference.
    runOperation( (BitbucketServerPullRequestReference)object, serviceLocator, sourceSelection, repositoryClient,
                  cancelFlag, defaultScope );
  }
}
