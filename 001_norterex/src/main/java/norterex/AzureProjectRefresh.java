/*
 * Refreshes the incoming pull request markers of one project from Azure DevOps. execute resolves
 * the configuration, then walks each configured repository that passes the optional filter. For
 * each one it opens a session, reads the pull requests and passes them to the marker manager on
 * the display thread, adding them to the results gathered so far. Failures are logged, shown in a
 * dialog at most once per instance when interactive, and clear the markers.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AzureProjectRefresh implements ProviderOperation {
   private static final Logger2 log = Log.getLogger("norterex.azure.project.refresh");
   private final SourceSelection project;
   private final Set allowedRepositories;
   private final ServiceLocator settings;
   private final ShellScope context;
   private final IncomingMarkerManager listener;
   private final boolean interactive;
   /**
    * Starts equal to interactive and is switched off after the first error dialog, so later
    * failures only log and clear markers.
    */
   private boolean showFailureDialog;

   public AzureProjectRefresh(@NotNull SourceSelection project, @NotNull IncomingMarkerManager listener, boolean interactive, @Nullable Set allowedRepositories, @NotNull ServiceLocator settings, @NotNull ShellScope context) {
      this.project = project;
      this.interactive = interactive;
      this.showFailureDialog = interactive;
      this.allowedRepositories = allowedRepositories;
      this.settings = settings;
      this.context = context;
      this.listener = listener;
   }

   @Override
   public void execute(@NotNull TextSink sink, @NotNull Flag cancellation) throws CancelledException4 {
      AzureDevOpsConfig config = AzurePullRequestRefresh.resolveConfiguration(this.project, this.settings, this.showFailureDialog, this.context);
      // Without configuration the markers are cleared and nothing is read; resolveConfiguration
      // has already warned when the dialog flag was still set.
      if (config == null) {
         DisplayManager.syncExec(() -> {
            this.listener.setMarkers(this.project, null, false, null, null);
         }, this.listener);
      } else {
         // Gathers pull requests across all processed repositories, so each synchronous update
         // publishes the running total rather than only the current repository's items.
         Set incoming = new HashSet();

         for (RepoRef repository : (List<RepoRef>) RepositoryMatches.repositoryIds(config)) {
            if (!this.isAllowed(repository)) {
               log.debug("Skipping refreshing of '" + repository + "'.");
            } else {
               log.info("Refreshing repository '" + repository + "'.");

               try {
                  // Cancellation raised while opening the session ends the whole refresh through
                  // the catch below.
                  Pair session = AzureDevOpsTask.createSession(this.interactive, this.settings, this.project, repository, this.context);
                  PullRequestService service = (PullRequestService)session.first;
                  CancelledException4.throwIfRaised(cancellation);
                  sink.setText("Reading incoming pull requests from '" + repository.getOwner() + "'.");
                  // Each list passed to the callback is published asynchronously as partial
                  // markers; the synchronous call after it publishes the full gathered set with
                  // the result's flag.
                  SearchResult result = AzurePullRequestRefresh.readPullRequests(service, (p) -> {
                     DisplayManager.asyncExec(() -> {
                        this.listener.setMarkers(this.project, p, false, null, null);
                     }, this.listener);
                  });
                  incoming.addAll(result.getItems());
                  DisplayManager.syncExec(() -> {
                     this.listener.setMarkers(this.project, incoming, result.getFlag(), null, null);
                  }, this.listener);
               } catch (JsonCancelledException | Cancellation e) {
                  // Cancellation stops the refresh without touching the markers.
                  log.error(e.getMessage(), e);
                  return;
               } catch (IOException | GitException e) {
                  // reportFailure always returns false, so the first IO or Git failure ends the
                  // refresh after the markers are cleared.
                  boolean error = this.reportFailure(e);
                  if (!error) {
                     return;
                  }
               }
            }
         }

      }
   }

   private boolean isAllowed(RepoRef repository) {
      // A null filter lets every repository through.
      return this.allowedRepositories == null || this.allowedRepositories.contains(repository);
   }

   /**
    * Logs the failure. On the display thread it shows the error dialog if still allowed and clears
    * the markers. It returns false so that execute stops.
    */
   private boolean reportFailure(Exception e) {
      log.error(e.getMessage(), e);
      DisplayManager.syncExec(() -> {
         if (this.showFailureDialog) {
            MessageDialogs.showErrorLater("sgAzureProjectRefreshFailed", "Azure DevOps", "Refresh failed.", ProviderOperation.buildErrorMessage("Azure DevOps", e), false, this.context, new ComponentKind[0]);
            this.showFailureDialog = false;
         }

         this.listener.setMarkers(this.project, null, false, null, null);
      }, this.listener);
      return false;
   }
}
