/*
 * Bitbucket Server variant of the pull request creator. fetchTargets asks the server for the
 * source repository, and uses its parent as the single target when the parent exists and differs
 * from the repository, otherwise the repository itself. The generic createPullRequest casts its
 * arguments and delegates to the typed overload. That overload shows a CreatePullRequestDialog
 * whose MergeRunnable sends the request through the runner, reading this class's repository field
 * to open its session.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates pull requests on Bitbucket Server.
 */
final class PullRequestSync extends AbstractPullRequestCreator
{
  /**
   * Kept here as well as in the base class, because MergeRunnable and resolveRepository read it.
   */
  final ServiceLocator repository;

  /**
   * @param listener Refresh listener.
   * @param repository Service locator.
   * @param context Action context.
   */
  public PullRequestSync(@NotNull ProviderRefreshRequester listener, @NotNull ServiceLocator repository,
                         @NotNull ActionContext3 context)
  {
    super(PullRequestTerms.terms, listener, repository, context);
    this.repository = repository;
  }

  @Nullable
  @Override
  protected RepositoryMatches resolveRepository(@NotNull SourceSelection selection,
                                                @NotNull ServiceLocator serviceLocator)
  {
    // The serviceLocator argument is not used, and the locator given at construction is passed
    // instead.
    return StashActionBase.findConfiguration(selection, repository);
  }

  protected Set<CacheKey> computeResults(@NotNull ServiceLocator serviceLocator,
                                         @NotNull SourceSelection selection,
                                         @NotNull BitbucketServerRepositoryId repositoryId,
                                         @NotNull ShellScope defaultScope)
      throws IOException, GitException
  {
    // The session is the first element of the returned pair, and the cast assumes it is a
    // BitBucketPullRequestService.
    BitBucketPullRequestService service = (BitBucketPullRequestService) StashActionBase.createStashSession(
        true, serviceLocator, selection, repositoryId, defaultScope ).first;
    BitbucketServerRepositoryChoice source = service.fetchRepository();
    // This may be null, and it then falls through to the self-target case below.
    BitbucketServerRepositoryId targetId = source.getParent();
    // A fork targets its parent repository
    if (targetId != null && !Objects.equals(repositoryId, targetId))
    {
      // A second fetch, through a session pointed at the parent, gets the parent's repository
      // details.
      BitbucketServerRepositoryChoice target = service.forRepository( targetId ).fetchRepository();
      // For a fork A with parent B, the key holds B's id, B's repository and A as the source.
      return Collections.singleton( new CacheKey( targetId, target.getRepository(), source ) );
    }
    // This applies with no parent, or a parent equal to the repository. For repository A the key
    // holds A's id, A's repository and A as the source.
    return Collections.singleton( new CacheKey( repositoryId, source.getRepository(), source ) );
  }

  protected void createPullRequest(@NotNull SourceSelection selection,
                                   @NotNull Set results,
                                   @NotNull CommitRef3 commit,
                                   @NotNull BitbucketServerRepositoryId context,
                                   @NotNull BitbucketServerRepositoryChoice remote,
                                   @Nullable String defaultBranch,
                                   @NotNull ShellScope defaultScope,
                                   ActionRunner runner)
  {
    CreatePullRequestDialog dialog =
        new CreatePullRequestDialog( results, commit, context, defaultBranch, repository.getTagManager(),
                                     defaultScope );
    // The request itself is sent by MergeRunnable, which receives this creator, the dialog, the
    // runner and the commit.
    dialog.show( new MergeRunnable( this, dialog, runner, commit ) );
  }

  @Override
  protected void createPullRequest(@NotNull SourceSelection selection,
                                   @NotNull Set results,
                                   @NotNull CommitRef3 commit,
                                   @NotNull RepositoryId context,
                                   @NotNull RepositoryChoice remote,
                                   @Nullable String defaultBranch,
                                   @NotNull ShellScope defaultScope,
                                   ActionRunner runner)
  {
    // These casts throw ClassCastException for a context or remote that is not a Bitbucket Server
    // type.
    createPullRequest( selection, results, commit, (BitbucketServerRepositoryId) context, (BitbucketServerRepositoryChoice) remote,
                       defaultBranch, defaultScope, runner );
  }

  @Override
  protected Set fetchTargets(@NotNull ServiceLocator serviceLocator,
                               @NotNull SourceSelection selection,
                               @NotNull RepositoryId repositoryId,
                               @NotNull ShellScope defaultScope)
      throws IOException, GitException
  {
    // Both return paths in computeResults yield a one-element set.
    return computeResults( serviceLocator, selection, (BitbucketServerRepositoryId) repositoryId, defaultScope );
  }
}
