/*
 * Refreshes the incoming pull request markers for one source selection against Bitbucket Server.
 * execute looks up the site configuration, walks each configured repository that passes the
 * optional filter, opens a session, and fetches its pull requests. Each page is pushed to the
 * marker manager as it arrives through ProjectRefreshCallback, and a combined set is pushed after
 * each repository. The first failure is logged, reported at most once in a dialog, and clears the
 * markers before the loop ends.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BitbucketServerProjectRefresh implements ProviderOperation {
  private static final Logger2 LOG = Log.getLogger("norterex.stash.project.refresh");

  final SourceSelection project;
  private final boolean fullRefresh;
  private final Set repositoryFilter;
  /**
   * Starts equal to fullRefresh and is cleared after the first error dialog, so one instance shows
   * at most one such dialog.
   */
  private boolean showFailureDialog;
  private final ServiceLocator configStore;
  private final ShellScope owner;
  /**
   * Package-private, like project, because ProjectRefreshCallback reads both fields to post
   * partial results.
   */
  final IncomingMarkerManager listener;

  public BitbucketServerProjectRefresh(
    @NotNull SourceSelection source,
    @NotNull IncomingMarkerManager listener,
    boolean fullRefresh,
    @Nullable Set repositoryFilter,
    @NotNull ServiceLocator configStore,
    @NotNull ShellScope owner) {

    this.project = source;
    this.fullRefresh = fullRefresh;
    this.showFailureDialog = fullRefresh;
    this.repositoryFilter = repositoryFilter;
    this.configStore = configStore;
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public void execute(@NotNull TextSink output, @NotNull Flag cancel) throws CancelledException4 {
    // Returns null when no configuration is found; the not-configured warning appears only when
    // showFailureDialog is still set.
    final SiteConfigurations configurations = BitbucketServerRefresh.getConfiguration(project, configStore, showFailureDialog, owner);
    if (configurations == null) {
      // With no configuration, the markers are cleared (null items, flag false) on the display
      // thread before returning.
      DisplayManager.syncExec(() -> listener.setMarkers(project, null, false, null, null), listener);
      return;
    }

    // Gathers items across all repositories, so each later setMarkers call receives everything
    // fetched so far, not just the current repository.
    final Set incomingItems = new HashSet();

    for (final BitbucketServerRepositoryId id : (List<BitbucketServerRepositoryId>)SiteConfigurations.repositoryIds(configurations)) {
      if (!isSelected(id)) {
        LOG.debug("Skipping refreshing of '" + id + "'.");
        continue;
      }

      LOG.info("Refreshing repository '" + id + "'.");

      try {
        // the service calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
        if (false) throw (JsonCancelledException) null;
        // The session pair's first element is the pull request service for this repository id.
        final BitBucketPullRequestService service = (BitBucketPullRequestService)StashActionBase.createStashSession(fullRefresh, configStore, project, id, owner).first;

        CancelledException4.throwIfRaised(cancel);

        output.setText("Reading incoming pull requests from '" + id.getOwner() + "'.");
        // The callback posts each partial page asynchronously, while the full converted result is
        // merged here once fetching ends.
        final SearchResult incomingSearch = BitbucketServerRefresh.fetchPullRequests(service, new ProjectRefreshCallback(this));
        incomingItems.addAll(incomingSearch.getItems());

        // The search flag of the current repository alone is passed, together with the accumulated
        // items.
        DisplayManager.syncExec(() -> listener.setMarkers(project, incomingItems, incomingSearch.getFlag(), null, null), listener);
      } catch (JsonCancelledException e) {
        // Cancellation ends the refresh quietly and leaves whatever markers were already posted.
        return;
      } catch (Cancellation cancellation) {
        return;
      } catch (IOException e) {
        // reportFailure returns false
        if (!reportFailure(e)) {
          return;
        }
      } catch (GitException e) {
        // reportFailure returns false
        if (!reportFailure(e)) {
          return;
        }
      }
    }
  }

  /**
   * A null filter selects every repository; otherwise only ids contained in the set are refreshed.
   */
  private boolean isSelected(final BitbucketServerRepositoryId id) {
    return repositoryFilter == null || repositoryFilter.contains(id);
  }

  /**
   * Runs the dialog and the marker clearing on the display thread, which is also where
   * showFailureDialog is reset.
   */
  private boolean reportFailure(final Exception e) {
    LOG.error(e.getMessage(), e);

    DisplayManager.syncExec(() -> {
      if (showFailureDialog) {
        MessageDialogs.showErrorLater(
          "sgStashaRefreshFailed",
          "Bitbucket Server",
          "Refresh failed.",
          ProviderOperation.buildErrorMessage("Bitbucket Server", e),
          false,
          owner);
        showFailureDialog = false;
      }
      listener.setMarkers(project, null, false, null, null);
    }, listener);
    return false;
  }
}
