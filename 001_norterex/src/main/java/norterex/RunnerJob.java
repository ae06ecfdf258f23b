package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Bitbucket Server job that delegates its work to a {@link HostingRepositoryTask}.
 */
public final class RunnerJob extends AbstractProviderRefresher
{
  /**
   * Called once per repository id the base refresher iterates.
   */
  private final HostingRepositoryTask runner;

  /**
   * Constructor for a single repository.
   *
   * @param selection Local repository.
   * @param repositoryId Repository.
   * @param task Runnable.
   * @param refreshListener Refresh listener.
   * @param defaultScope Shell scope.
   */
  public RunnerJob(@NotNull SourceSelection selection, @NotNull RepositoryId repositoryId,
                     @NotNull HostingRepositoryTask task, @NotNull ProviderRefreshRequester refreshListener,
                     @NotNull ShellScope defaultScope)
  {
    // Wraps the single id in a one-element set so both constructors share one path.
    this( selection, Collections.singleton( repositoryId ), refreshListener, defaultScope, task );
  }

  /**
   * Constructor for multiple Bitbucket Server repositories.
   *
   * @param pullRequestSelection Local repository.
   * @param remoteIds Repositories.
   * @param refreshListener Refresh listener.
   * @param defaultScope Shell scope.
   * @param task Runnable.
   */
  public RunnerJob(@NotNull SourceSelection pullRequestSelection, @NotNull Collection remoteIds,
                     @NotNull ProviderRefreshRequester refreshListener, @NotNull ShellScope defaultScope,
                     @NotNull HostingRepositoryTask task)
  {
    // The base class owns iteration over the ids and supplies a client per repository.
    super( pullRequestSelection, remoteIds, refreshListener, defaultScope );
    this.runner = task;
  }

  /**
   * Delegates without changes; exceptions from the step reach the base refresher as is.
   */
  @Override
  protected void refreshWith( @NotNull SourceSelection selection, @NotNull RepositoryId remoteId,
                              @NotNull RepositoryClient client, @NotNull CommandOutputSink output,
                              @NotNull RepositoryChangeListener change, @NotNull TouchedProviderListener refresh,
                              @NotNull ProgressSink progress, @NotNull Flag cancel,
                              @NotNull ShellScope defaultScope )
      throws IOException, GitException
  {
    runner.run( selection, remoteId, client, output, change, refresh, progress, cancel, defaultScope );
  }
}
