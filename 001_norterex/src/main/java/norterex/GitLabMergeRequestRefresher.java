/*
 * Loads the merge requests of the configured GitLab projects and publishes them as markers on the
 * given repository. execute resolves the GitLab configuration, walks its project ids, skips those
 * outside selectedRepositories, and adds each project's requests to one shared set that is
 * republished after every project. PartialMergeRequestsCallback pushes intermediate lists while a
 * load is still running, and handleError decides after an IO or Git failure whether the loop goes
 * on.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabMergeRequestRefresher
    implements ProviderOperation {

  private static final Logger2 LOG = Log.getLogger("norterex.gitlab.project.refresh");

  final SourceSelection repository;
  private final Set selectedRepositories;
  private final ServiceLocator config;
  private final ShellScope monitor;
  final IncomingMarkerManager callback;
  private final boolean interactive;
  /**
   * Starts equal to interactive and is cleared after the first error dialog, so a refresh shows at
   * most one dialog and a non-interactive refresh shows none.
   */
  private boolean showSslError;
  /**
   * Points at the same set as the local aggregated in execute, so handleError can republish what
   * earlier projects loaded; it is empty until the first project succeeds.
   */
  private Set loaded;

  public GitLabMergeRequestRefresher(@NotNull final SourceSelection repository, @NotNull final IncomingMarkerManager callback,
                                     final boolean interactive, @Nullable final Set selectedRepositories, @NotNull final ServiceLocator config,
                                     @NotNull final ShellScope monitor) {
    this.repository = repository;
    this.interactive = interactive;
    this.showSslError = interactive;
    this.selectedRepositories = selectedRepositories;
    this.config = config;
    this.monitor = monitor;
    this.callback = callback;
  }

  @Override
  public void execute(@NotNull final TextSink progress, @NotNull final Flag cancelIndicator)
    throws CancelledException4 {
    final GitLabConfiguration config = GitLabRefresh.requireConfiguration(repository, this.config, showSslError, monitor);
    // Without a configuration the markers are cleared on the display thread and no project is
    // refreshed.
    if (config == null) {
      DisplayManager.syncExec(new Runnable() {
        public void run() {
          callback.setMarkers(repository, null, false, null, null);
        }
      }, callback);

      return;
    }

    final Set aggregated = new HashSet();
    loaded = aggregated;

    for (GitLabProjectId repository : (List<GitLabProjectId>) RepositoryMatches.repositoryIds(config)) {
      if (!isSelected(repository)) {
        LOG.debug("Skipping refreshing of '" + repository + "'.");
        continue;
      }

      LOG.info("Refreshing repository '" + repository + "'.");

      try {
        // the API calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
        if (false) throw (JsonCancelledException) null;
        final GitLabMergeRequestApi api = GitLabAction.createConnection(interactive, this.config, this.repository, repository, monitor);
        // Checked after opening the connection, so a cancelled refresh stops before loading merge
        // requests.
        CancelledException4.throwIfRaised(cancelIndicator);
        progress.setText("Reading incoming merge requests from '" + repository.getOwner() + "'.");
        final SearchResult pullRequests =
          GitLabRefresh.loadMergeRequests(api, new PartialMergeRequestsCallback(this));
        // Accumulates rather than replaces, so each publish below carries the requests of all
        // projects loaded so far.
        aggregated.addAll(pullRequests.getItems());
        // Published on the display thread after each project, with the flag returned by this
        // project's load.
        DisplayManager.syncExec(new Runnable() {
          public void run() {
            callback.setMarkers(GitLabMergeRequestRefresher.this.repository, aggregated, pullRequests.getFlag(), null, null);
          }
        }, callback);
      }

      catch (final JsonCancelledException e) {
        // Cancellation ends the refresh quietly, leaving whatever markers were published last.
        return;
      }

      catch (final Cancellation e) {
        return;
      }

      catch (final IOException e) {
        // false means an SSL failure, which stops the loop; other failures move on to the next
        // project.
        if (!handleError(e))
          return;
      }

      catch (final GitException e) {
        if (!handleError(e))
          return;
      }
    }
  }

  /**
   * A null selection means no filter, so every configured project is refreshed.
   */
  private boolean isSelected(final GitLabProjectId repository) {
    return selectedRepositories == null || selectedRepositories.contains(repository);
  }

  /**
   * Returns false only for SSL errors. Any other error republishes the markers loaded so far and
   * lets the loop continue.
   */
  private boolean handleError(final Exception e) {
    LOG.error(e.getMessage(), e);

    if (e instanceof SSLException) {
      if (showSslError) {
        final String title = ProviderOperation.buildErrorMessage("GitLab", e);
        MessageDialogs.showErrorLater("sgGitLabProjectRefreshFailedSsl", "GitLab", "Refresh failed.", title, false, monitor);
        showSslError = false;
      }

      // always return immediately if we have an SSL problem
      return false;
    }

    // other errors may be handled
    DisplayManager.syncExec(new Runnable() {
      public void run() {
        if (showSslError) {
          MessageDialogs.showErrorLater("sgGitLabProjectRefreshFailedOther", "GitLab", "Refresh failed.", e.getMessage(),
                                  false, monitor, ComponentKind.dialogFutherInformation);
          showSslError = false;
        }

        // Runs for every non-SSL error, keeping the markers published from earlier repositories.
        callback.setMarkers(repository, loaded.isEmpty() ? null : loaded, false, null, null);
      }
    }, callback);

    return true;
  }
}
