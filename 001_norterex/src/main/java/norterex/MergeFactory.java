/*
 * Declares five methods that each return a HostingRepositoryTask for merge work. They differ in
 * what identifies that work: a digest with comment anchor and clone mode, an activity with a
 * branch name, an activity alone, or a relation node with an optional checkout id. The methods
 * only build tasks, and the work happens when the returned task's run is called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for {@link HostingRepositoryTask} instances for Bitbucket Server.
 */
public interface MergeFactory
{
  /**
   * This is the only method taking a digest, comment anchor, integer clone mode and name together.
   * It needs both a repository id and a service locator.
   */
  HostingRepositoryTask createMerge( @NotNull Sha1Digest digest,
                        @NotNull CommentAnchor anchor,
                        int cloneMode,
                        @NotNull String name, @NotNull SourceSelection selection,
                        @NotNull RepositoryId repositoryId,
                        @NotNull ServiceLocator serviceLocator,
                        @NotNull ProviderRefreshRequester refreshListener,
                        @NotNull ShellScope shellScope);

  /**
   * The parameters match createRefMerge exactly, so the two are told apart only by method name.
   */
  HostingRepositoryTask createRefMergeFromPath(@NotNull AbstractPullRequestActivity object,
                               @NotNull String branchName, @NotNull SourceSelection selection,
                               @NotNull RepositoryId remoteId, @NotNull ProviderRefreshRequester refreshListener,
                               @NotNull ShellScope shellScope);

  /**
   * The activity plus branch name select the ref to merge, and remoteId names the repository.
   */
  HostingRepositoryTask createRefMerge(@NotNull AbstractPullRequestActivity object,
                          @NotNull String branchName, @NotNull SourceSelection selection,
                          @NotNull RepositoryId remoteId, @NotNull ProviderRefreshRequester refreshListener,
                          @NotNull ShellScope shellScope);

  /**
   * Takes no branch name, so the activity alone identifies what is merged.
   */
  HostingRepositoryTask createMergeForChange(@NotNull AbstractPullRequestActivity activity,
                                    @NotNull SourceSelection selection,
                                    @NotNull RepositoryId id, @NotNull ProviderRefreshRequester listener,
                                    @NotNull ShellScope scope);

  /**
   * checkoutId may be null. This is the only method that takes a DirectedRelation and no
   * repository id.
   */
  HostingRepositoryTask createMergeForNode(@NotNull DirectedRelation node,
                                  @Nullable String checkoutId, @NotNull SourceSelection selection,
                                  @NotNull ProviderRefreshRequester refreshListener,
                                  @NotNull ServiceLocator serviceLocator,
                                  @NotNull ShellScope shellScope);
}
