/*
 * Refreshes incoming pull request markers for one source selection. Each configured GitHub
 * repository that passes the optional filter gets a client and one fetch of its incoming pull
 * requests. The results are added to one set, and the callback's markers are republished on the
 * display thread after each repository. With no configuration the markers are cleared.
 * Cancellation ends the run quietly and SSL errors stop it. Other I/O and Git errors republish
 * what was gathered so far and move on to the next repository.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubProjectRefresh implements ProviderOperation
{
	private static final Logger2 LOG = Log.getLogger( "norterex.github.project.refresh" );

	private final SourceSelection project;

	private final Set <GitHubRepository> repositoryFilter;

	private final ServiceLocator       config;
	private final ShellScope                              messages;
	private final IncomingMarkerManager callback;

	private final boolean forceRefresh;

	/**
	 * Starts equal to forceRefresh and is cleared after the first dialog, so only forced refreshes
	 * show dialogs and one run shows at most one.
	 */
	private boolean showFailureDialog;

	public GitHubProjectRefresh (
		@NotNull SourceSelection        project,
		@NotNull IncomingMarkerManager markerCallback,
		boolean                      forceRefresh,
		@Nullable Set                repositoryFilter,
		@NotNull ServiceLocator                    config,
		@NotNull ShellScope                               messages )
	{
		this.project = project;

		this.forceRefresh = forceRefresh;

		this.showFailureDialog = forceRefresh;

		this.repositoryFilter = repositoryFilter;
		this.config = config;
		this.messages = messages;
		this.callback = markerCallback;
	}

	@Override
	public void execute (
		@NotNull TextSink sink,
		@NotNull Flag     cancellation )
		throws CancelledException4
	{
		GitHubConfiguration configuration = GitHubRefreshTask.findConfiguration(
			project,
			config,
			showFailureDialog,
			messages );

		if ( configuration == null )
		{
			// Null items clear the markers of the project; the call runs through DisplayManager so
			// the callback is touched only on the display thread.
			DisplayManager.syncExec( () -> callback.setMarkers(
				project,
				null,
				false,
				null,
				null ), callback );
			return;
		}

		// Shared across loop iterations, so the markers published after the second repository also
		// contain the first repository's pull requests.
		Set <GitHubPullRequestReference> items = new HashSet <GitHubPullRequestReference>();

		for ( GitHubRepository repository : (List<GitHubRepository>) GitHubConfiguration.repositoryIds( configuration ) )
		{
			if ( !isRepositoryIncluded( repository ) )
			{
				LOG.debug( "Skipping refreshing of '" + repository + "'." );
				continue;
			}

			LOG.info( "Refreshing repository '" + repository + "'." );

			try
			{
				// the calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
				if ( false ) throw (JsonCancelledException) null;
				CacheKey<PullRequestClient, GitHubAccountData, String> result = ReviewUpdater.createGitHubClient(
					forceRefresh,
					config,
					project,
					repository,
					config.getNotifier(),
					messages );

				PullRequestClient client = Assertions.requireNotNull( result.first );

				// Checked after the client is built and before the network read, so a cancel
				// requested during client creation skips the fetch.
				CancelledException4.throwIfRaised( cancellation );

				sink.setText( "Reading incoming pull requests from '" +
					repository.getName() +
					"'." );
				// A new PullRequestCache per repository, so nothing cached here is carried between
				// repositories or into other refreshes.
				SearchResult incomingResult = GitHubRefreshTask.fetchIncomingPullRequests(
					client,
					new PullRequestCache() );
				items.addAll( incomingResult.getItems() );

				// Computed from this repository's account only, so each publish carries the
				// warning for the repository just read.
				final String token = GitHubRefreshTask.getTokenWarning( Collections.singleton( result.second ) );

				DisplayManager.syncExec( () -> callback.setMarkers(
					project,
					items,
					incomingResult.getFlag(),
					null,
					token ), callback );
			}
			catch ( JsonCancelledException | Cancellation ignored )
			{
				// Returns without another setMarkers call, so the markers published for earlier
				// repositories stay as they were.
				return;
			}
			catch ( IOException e )
			{
				// A false result (SSL failure) ends the whole refresh; otherwise the loop
				// continues with the next repository.
				if ( !handleRefreshError( e, items ) )
				{
					return;
				}
			}
			catch ( GitException gitError )
			{
				if ( !handleRefreshError( gitError, items ) )
				{
					return;
				}
			}
		}
	}

	private boolean isRepositoryIncluded ( final GitHubRepository repository )
	{
		return repositoryFilter == null || repositoryFilter.contains( repository );
	}

	/**
	 * SSL errors stop the refresh; other errors republish the markers loaded so far, show at most
	 * one dialog, and let the loop go on.
	 */
	private boolean handleRefreshError ( final Exception e, final Set <GitHubPullRequestReference> items )
	{
		LOG.error( e.getMessage(), e );

		// Returns before setMarkers, so on an SSL error the markers from earlier repositories are
		// not republished.
		if ( e instanceof SSLException )
		{
			if ( showFailureDialog )
			{
				MessageDialogs.showErrorLater(
					"sgGithubProjectRefreshFailedSsl",
					"GitHub",
					"Refresh failed.",
					ProviderOperation.buildErrorMessage( "GitHub", e ),
					false,
					messages );
				showFailureDialog = false;
			}

			return false;
		}

		// The flag is read and cleared inside the display-thread block, so checking and clearing
		// happen on one thread.
		DisplayManager.syncExec( () -> {
			if ( showFailureDialog )
			{
				MessageDialogs.showErrorLater(
					"sgGithubProjectRefreshFailedOther",
					"GitHub",
					"Refresh failed.",
					e.getMessage(),
					false,
					messages,
					ComponentKind.dialogFutherInformation );
				showFailureDialog = false;
			}

			// Passes null instead of an empty set, so a failure before any pull request was read
			// clears the markers.
			callback.setMarkers( project, items.isEmpty() ? null : items, false, null, null );
		}, callback );
		return true;
	}
}
