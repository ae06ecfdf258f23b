/*
 * Refreshes the incoming pull-request markers of one project across each repository in the
 * Bitbucket configuration, optionally restricted to an allowed set. execute finds the
 * configuration, then for each repository prepares an API, reads its clone URLs and pages of pull
 * requests, and pushes markers to the listener on the display thread. Partial batches are pushed
 * asynchronously as they arrive, and the accumulated set is pushed synchronously after each
 * repository. A missing configuration or a failure clears the markers, and an error dialog appears
 * at most once per instance, and only for a forced refresh.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BitbucketProjectRefresh implements ProviderOperation {
    private static final Logger2 log = Log.getLogger("norterex.bitbucket.project.refresh");

    private final SourceSelection               	project;
    /**
     * Null means no filter, so every configured repository is refreshed; see isRepositoryAllowed.
     */
    private final Set<BitbucketRepositoryId>              allowedRepositories;
    private final ServiceLocator                	settings;
    private final ShellScope                      	window;
    private final IncomingMarkerManager				listener;
    private final boolean                         	forceRefresh;
    /**
     * Starts equal to forceRefresh and is cleared after the first error dialog, so one refresh
     * shows at most one dialog.
     */
    private boolean                               	showFailureDialog;


    public BitbucketProjectRefresh(@NotNull SourceSelection project, @NotNull IncomingMarkerManager listener, boolean forceRefresh,
    							   @Nullable Set<BitbucketRepositoryId> allowedRepositories, @NotNull ServiceLocator env, @NotNull ShellScope window) {
        this.project = project;
        this.forceRefresh = forceRefresh;
        this.showFailureDialog = forceRefresh;
        this.allowedRepositories = allowedRepositories;
        this.settings = env;
        this.window = window;
        this.listener = listener;
    }

 
    @Override
    public void execute(@NotNull TextSink sink, @NotNull Flag isCancelled) throws CancelledException4 {
        // When showFailureDialog is set, a missing configuration also queues a warning dialog.
        BitbucketConfig config = BitbucketRefresh.findConfiguration(project, settings, showFailureDialog, window);

        if(config == null) {
        	// Without a configuration the project's markers are cleared, and the call waits for
        	// the display thread before returning.
        	DisplayManager.syncExec(() -> {listener.setMarkers(project, null, false, null, null); }, listener);
            return;
        }

        // Accumulates across repositories, so each synchronous update below carries every pull
        // request found so far, not only the current repository's.
        Set<RevisionDetails> allPullRequests = new HashSet<>();

        for(BitbucketRepositoryId repo : (List<BitbucketRepositoryId>) BitbucketConfig.repositoryIds(config)) {
            if(!isRepositoryAllowed(repo)) {
                log.debug("Skipping refreshing of '" + repo + "'.");
                continue;
            }

            log.info("Refreshing repository '" + repo + "'.");

            try {
                // the API calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
                if (false) throw (JsonCancelledException) null;
                BitbucketPullRequests pullRequestAPI = (BitbucketPullRequests) BitbucketOperation.prepareOperation(forceRefresh, settings, project, repo, window).first; 
                // Stops before reading from the server if cancellation was raised while the API
                // was being prepared.
                CancelledException4.throwIfRaised(isCancelled);
                sink.setText("Reading incoming pull requests from '" + repo.getOwner() + "'.");
                RepositoryLink configuredUrls = pullRequestAPI.fetchRepository();
                SearchResult searchResult = BitbucketRefresh.readPullRequests(pullRequestAPI, configuredUrls.getCloneUrls(), incoming -> {
                    // Batches are posted asynchronously so reading continues while markers update;
                    // the synchronous call below then sets the merged set.
                    DisplayManager.asyncExec(() -> listener.setMarkers(project, incoming, false, null, null), listener);
                });
                allPullRequests.addAll(searchResult.getItems());
                // Passes the merged set together with the flag of the current repository's search
                // result only.
                DisplayManager.syncExec(() -> {listener.setMarkers(project, allPullRequests, searchResult.getFlag(), null, null); }, listener);
            } catch(JsonCancelledException | CancelException xq) {
                // Cancellation ends the whole refresh without clearing markers or showing a
                // dialog.
                log.error(xq.getMessage(), xq);
                return;
    		} catch(IOException xq) {
    			// reportFailure always returns false, so any I/O or Git failure ends the loop
    			// after clearing the markers.
    			if(!reportFailure(xq))
    				return;
    		} catch(GitException xq) {
    			if(!reportFailure(xq))
    				return;
    		}
        }
    }

    
    private boolean isRepositoryAllowed(BitbucketRepositoryId ref) {
        return allowedRepositories == null
                || allowedRepositories.contains(ref);
    }
    
    
    /**
     * Logs the error and, on the display thread, shows the one-time error dialog if still allowed
     * and clears the project's markers; it always returns false, which callers treat as stop.
     */
    private boolean reportFailure(Exception xq) {
        log.error(xq.getMessage(), xq);
        DisplayManager.syncExec(() -> {
            if(showFailureDialog) {
                MessageDialogs.showErrorLater("sgBitbucketProjectRefreshFailed",
                        "Bitbucket",
                        "Refresh failed.",
                        ProviderOperation.buildErrorMessage("Bitbucket", xq),
                        false,
                        window);

                showFailureDialog = false;
            }

            listener.setMarkers(project, null, false, null, null);
        }, listener);

        return false;
    }
}
