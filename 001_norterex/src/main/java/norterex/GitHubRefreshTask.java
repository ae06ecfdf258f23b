/*
 * Refreshes the GitHub data cache of one source selection in two passes. The first pass builds a
 * client for each configured repository and records its login. Then, for each repository passing
 * the filter, it reads repository details, incoming pull requests and outgoing ones found through
 * the upstream, and pushes the merged pull requests and activity items into the cache. The second
 * pass runs when the pull request comment page limit is at least 1: it fetches comments for pull
 * requests that have local refs and pushes them too. Errors go through handleRefreshError, which
 * collects non-SSL messages into the cache's error text and stops on SSL errors. Each pass ends
 * with refreshAll in a finally block.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubRefreshTask extends AbstractSyncPanel
{
	private static final Logger2 LOG = Log.getLogger( "norterex.github.log.refresh" );

	/**
	 * Each limit is read with getValue at every use, so a changed setting applies to the next
	 * refresh.
	 */
	private static final IntegerProperty PULL_REQUEST_PAGE_LIMIT         = new GitHubPullRequestPageLimitProp();
	private static final IntegerProperty PULL_REQUEST_COMMENT_PAGE_LIMIT = new GitHubPullRequestCommentPageLimitProp();
	private static final IntegerProperty COMMIT_COMMENT_PAGE_LIMIT       = new GitHubCommitCommentPageLimitProp();

	public static boolean isCommitCommentsEnabled()
	{
		// With the default 0 this is false; any limit of 1 or more enables it.
		return GitHubRefreshTask.COMMIT_COMMENT_PAGE_LIMIT.getValue() >= 1;
	}

	private final GitHubDataCache             context;
	private final boolean                            forceRefresh;
	private final Set <GitHubRepository>             repositoryFilter;
	private final PrioritizedClientEnvironmentFactory settings;
	private final ServiceLocator                    config;
	private final ShellScope                           messages;
	/**
	 * Starts equal to forceRefresh; handleRefreshError clears it after its SSL dialog, so one run
	 * shows at most one.
	 */
	private boolean                                  showFailureDialog;

	/**
	 * Also used by GitHubProjectRefresh; the warning dialog appears only when showFailureDialog is
	 * set, and null is returned either way.
	 */
	public static @Nullable GitHubConfiguration findConfiguration (
		@NotNull SourceSelection selection,
		@NotNull ServiceLocator config,
		boolean                  showFailureDialog,
		@NotNull ShellScope      messages )
	{
		GitHubConfiguration configuration = ReviewUpdater.getGitHubConfig( selection, config );
		if ( configuration == null )
		{
			LOG.debug( "Configuration is null." );

			if ( showFailureDialog )
			{
				MessageDialogs.showWarningLater(
					"sgGitHubRefreshNotConfigured",
					"GitHub",
					"GitHub is not configured.",
					"You can configure your GitHub account in the Preferences.",
					false,
					messages );
			}

			return null;
		}

		return configuration;
	}

	/**
	 * Reads up to PULL_REQUEST_PAGE_LIMIT pages of pull requests from the client's repository
	 * through the cache, wraps each one with a direction, and keeps the result's flag as it is.
	 */
	public static @NotNull SearchResult fetchIncomingPullRequests (
		PullRequestClient  client,
		PullRequestCache cache ) throws IOException
	{
		GitHubRepository repository = client.getRepository();

		SearchResult incomingResult = cache.fetchPullRequests(
			null,
			false,
			PULL_REQUEST_PAGE_LIMIT.getValue(),
			client );
		return new SearchResult( wrapPullRequests( repository, incomingResult.getItems() ), incomingResult.getFlag() );
	}

	/**
	 * Returns the warning for the first account whose token is non-null and starts with none of
	 * the five listed prefixes, and null otherwise, including for an empty set or only null
	 * tokens. For example, a token starting "ghp_" passes.
	 */
	public static @Nullable String getTokenWarning ( @NotNull Set <GitHubAccountData> tokens )
	{
		for ( GitHubAccountData account : tokens )
		{
			String token = account.randomId();

			if ( token != null &&
				!token.startsWith( "ghp_" ) &&
				!token.startsWith( "gho_" ) &&
				!token.startsWith( "ghu_" ) &&
				!token.startsWith( "ghs_" ) &&
				!token.startsWith( "ghr_" ) )
			{
				return "Improve your GitHub access token security!\n\nGo to Preferences, Hosting Providers and re-create your access token.";
			}
		}

		return null;
	}

	public GitHubRefreshTask (
		@NotNull GitHubDataCache              context,
		boolean                                    forceRefresh,
		@Nullable Set <GitHubRepository>             repositoryFilter,
		@NotNull PrioritizedClientEnvironmentFactory settings,
		@NotNull PullRequestRefresher                  callback,
		@NotNull ServiceLocator                     config,
		@NotNull ShellScope                                messages )
	{
		super( context, callback );

		this.context = context;

		this.forceRefresh      = forceRefresh;
		this.showFailureDialog = forceRefresh;

		this.repositoryFilter = repositoryFilter;
		this.settings         = settings;
		this.config          = config;
		this.messages         = messages;
	}

	@Override
	public void execute (
		@NotNull TextSink sink,
		@NotNull Flag     cancellation )
		throws CancelledException4
	{
		SourceSelection selection = context.getRepository();

		final GitHubConfiguration configuration;

		final Set    storedKeys;
		final Set storedItems;

		// The configuration, selected refs and pulls are read together under the context's lock,
		// so they come from one consistent state.
		synchronized ( context )
		{
			configuration = (GitHubConfiguration) context.getEnvironment();
			storedKeys    = context.getSelectedRefs();
			storedItems   = context.getPulls();
		}

		// Clears the last run's error before this run's messages are collected into errorBuilder.
		context.setError( null );

		List <GitHubRepository> repositories = new ArrayList <GitHubRepository>();

		Map <GitHubRepository, String> repositoryLogins = new HashMap <GitHubRepository, String>();

		StringBuilder errorBuilder = new StringBuilder();
		// The first loop ignores repositoryFilter. Repositories whose client creation fails with a
		// non-SSL GitException are left out of repositories, and the later passes skip them.
		for ( GitHubRepository repository : (List<GitHubRepository>) RepositoryMatches.repositoryIds( configuration ) )
		{
			LOG.debug( "Creating RepositoryAPI for " + repository );

			try
			{
				CacheKey<PullRequestClient, GitHubAccountData, String> result = ReviewUpdater.createGitHubClient(
					forceRefresh,
					config,
					selection,
					repository,
					config.getNotifier(),
					messages );

				repositories.add( repository );
				// result.third is stored as the repository's login and passed to every updateRefs
				// call.
				repositoryLogins.put( repository, result.third );
			}
			catch ( Cancellation ignored )
			{
				LOG.debug( " ... cancelled" );
				// This return happens before either try block, so neither refreshAll call is
				// reached.
				return;
			}
			catch ( GitException gitError )
			{
				if ( !handleRefreshError( gitError, errorBuilder, context ) )
				{
					LOG.debug( " ... " + gitError.getMessage() );
					return;
				}
			}
		}

		// incoming collects pull request references per repository and comments collects comment
		// items. previous serves as collectChangedItems' fallback when it builds what updateRefs
		// receives.
		MultiMap <GitHubRepository, ActivityItem> incoming = MultiMap.newSetMultimap();
		MultiMap <GitHubRepository, ActivityItem> previous = MultiMap.newSetMultimap();
		MultiMap <GitHubRepository, ActivityItem> comments = MultiMap.newSetMultimap();

		reconcileExisting( repositories, storedKeys, storedItems, incoming, previous, comments, LOG );

		int commitCommentLimit = COMMIT_COMMENT_PAGE_LIMIT.getValue();
		int commentLimit       = PULL_REQUEST_COMMENT_PAGE_LIMIT.getValue();

		// The first pass only reports whether comments are wanted at all. The commit comment limit
		// has no other use in this method.
		boolean fetchComments = commitCommentLimit >= 1 || commentLimit >= 1;

		// Stays false through the first pass; only a PageLimitException in the comment pass sets
		// it.
		boolean commentLimitHit = false;

		// Gathers the account of every repository refreshed in the first pass for the token
		// warning set at the end.
		Set <GitHubAccountData> accounts = new HashSet <GitHubAccountData>();

		PullRequestCache cache = context.getState();
		try
		{
			for ( GitHubRepository repository : repositories )
			{
				if ( !isRepositoryIncluded( repository ) )
				{
					LOG.debug( "Skipping refreshing of '" + repository + "'." );
					continue;
				}

				LOG.info( "Refreshing repository '" + repository + "'." );

				// This repository's entries are dropped before refetching, and the catch clause
				// drops them again. A repository that fails midway therefore contributes nothing
				// to later merges.
				incoming.removeAll( repository );

				try
				{
					// the calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
					if ( false ) throw (JsonCancelledException) null;
					CacheKey<PullRequestClient, GitHubAccountData, String> result = ReviewUpdater.createGitHubClient(
						forceRefresh,
						config,
						selection,
						repository,
						config.getNotifier(),
						messages );

					PullRequestClient client = Assertions.requireNotNull( result.first );

					accounts.add( result.second );

					sink.setText( "Reading repository info from '" + repository.getDisplayName() +
						"'." );
					GitHubRepositoryInfo info = client.fetchRepositoryDetails();
					CancelledException4.throwIfRaised( cancellation );

					incoming.removeAll( repository );

					sink.setText( "Reading incoming pull requests from '" +
						repository.getDisplayName() +
						"'." );
					SearchResult incomingResult = fetchIncomingPullRequests(
						client,
						cache );
					// Incoming and outgoing results share the repository's key, so mergeDirections
					// sees both for the same repository.
					incoming.putAll( repository, incomingResult.getItems() );
					CancelledException4.throwIfRaised( cancellation );

					sink.setText( "Reading outgoing pull requests from '" +
						repository.getDisplayName() +
						"'." );
					SearchResult outgoingResult = fetchOutgoingPullRequests(
						info,
						client,
						cache );
					incoming.putAll( repository, outgoingResult.getItems() );
					CancelledException4.throwIfRaised( cancellation );

					// Rebuilds a reference with the same repository and pull request but a new
					// direction; mergeDirections uses it when it combines entries.
					BiFunction <GitHubPullRequestReference, Direction, GitHubPullRequestReference> fn = ( reference, direction ) -> GitHubPullRequestReference.create(
							(GitHubRepository) reference.getRepository(),
							direction,
							(GitHubPullRequest) reference.getEdge() );

					Set directed = mergeDirections( incoming, repositories, fn );

					// The flag is set if either the incoming or the outgoing fetch reported it.
					context.updateSelection(
						directed,
						incomingResult.getFlag() || outgoingResult.getFlag(),
						settings );
					CancelledException4.throwIfRaised( cancellation );

					// This repository's comments are cleared before the update, so its previous
					// items can still come through collectChangedItems' fallback until the comment
					// pass fills them in.
					comments.removeAll( repository );

					context.updateRefs(
						collectChangedItems( comments, previous ),
						repositoryLogins,
						fetchComments,
						commentLimitHit,
						settings );
					CancelledException4.throwIfRaised( cancellation );
				}
				catch ( Cancellation | JsonCancelledException e )
				{
					LOG.error( e.getMessage(), e );
					// Returns from inside the outer try, so the finally still runs refreshAll.
					return;
				}
				catch ( IOException | GitException e )
				{
					incoming.removeAll( repository );

					comments.removeAll( repository );

					if ( !handleRefreshError( e, errorBuilder, context ) )
					{
						return;
					}
				}
			}
		}
		finally
		{
			// Runs after the first pass on every exit from it, including a return from a catch
			// clause.
			refreshAll();
		}

		// The comment pass and the final update use this environment in place of the settings
		// passed in.
		DelegatingEnvironmentProvider environment = new DelegatingEnvironmentProvider(
			config.getBranchManager(),
			false,
			messages );
		try
		{
			Map <Sha1Digest, PullRequestRef> pullRequestRefs = context.getPullRequests();

			// The second pass runs only when the pull request comment limit is at least 1;
			// otherwise only the final updateRefs and the token warning follow.
			if ( commentLimit >= 1 )
			{
				MultiMap <GitHubRepository, GitHubPullRequest> fetched = MultiMap.newDefaultMultimap();
				Map <GitHubPullRequest, Sha1Digest>           commitsByItem    = new HashMap <GitHubPullRequest, Sha1Digest>();
				// Walks the locally known pull request refs, keyed by commit digest, and looks
				// each one up in the cached relations. A ref missing from the server's results is
				// logged and skipped.
				for ( Sha1Digest id : pullRequestRefs.keySet() )
				{
					PullRequestRef ref = pullRequestRefs.get( id );

					GitHubPullRequestReference pr = (GitHubPullRequestReference) HostingDataCache.findRelation( context, ref.getKey() );
					if ( pr == null )
					{
						LOG.warn(
							"Pull request '" +
								ref.getVersion() +
								"' present locally, but not on the GitHub server." );
						continue;
					}

					GitHubRepository repository = (GitHubRepository) pr.getRepository();

					if ( !isRepositoryIncluded( repository ) )
					{
						continue;
					}

					GitHubPullRequest item = (GitHubPullRequest) pr.getEdge();

					fetched.put( repository, item );

					// The head commit of the local ref is what the fetch lambda below supplies for
					// each pull request. Every item passed to the fetch was put here, so the
					// lookup finds one.
					commitsByItem.put( item, ref.getHeadCommit() );
				}

				try
				{
					// the calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
					if ( false ) throw (JsonCancelledException) null;
					// Builds a client only for repositories that have at least one pull request to
					// read comments for, and refreshes their login.
					for ( GitHubRepository repository : fetched.keys() )
					{
						CacheKey<PullRequestClient, GitHubAccountData, String> result = ReviewUpdater.createGitHubClient(
							forceRefresh,
							config,
							selection,
							repository,
							config.getNotifier(),
							messages );

						PullRequestClient client = Assertions.requireNotNull( result.first );

						repositoryLogins.put( repository, result.third );

						//noinspection ObjectAllocationInLoop
						sink.setText( UiStrings.ellipsize( "Reading pull request comments" ) );
						try
						{
							comments.putAll(
								repository,
								cache.fetchPullRequestsFor(
									fetched.get( repository ),
									( pullRequestItem ) -> Assertions.requireNotNull( commitsByItem.get( pullRequestItem ) ),
									null,
									client ) );
						}
						catch ( PageLimitException e )
						{
							// The exception is raised inside the fetch, so putAll does not run and
							// this repository adds no comments. The loop goes on, and the hit is
							// reported to updateRefs.
							commentLimitHit = true;
						}
					}
				}
				catch ( JsonCancelledException e )
				{
					LOG.error( e.getMessage(), e );
					return;
				}
				catch ( GitException | IOException e )
				{
					// This catch sits outside the loop. A non-SSL error ends comment fetching for
					// the remaining repositories, but execution still reaches the updateRefs
					// below.
					if ( !handleRefreshError( e, errorBuilder, context ) )
					{
						return;
					}
				}

				context.updateRefs(
					collectChangedItems(
						comments,
						previous ),
					repositoryLogins,
					true,
					commentLimitHit,
					environment );
			}

			// The final update passes an empty previous map, so it carries only the comment items
			// currently held and uses the cache's own isAllRefs setting.
			context.updateRefs(
				collectChangedItems(
					comments,
					MultiMap.<GitHubRepository, ActivityItem>newSetMultimap() ),
				repositoryLogins,
				context.isAllRefs(),
				commentLimitHit,
				environment );

			// Uses the accounts of the first pass; it is skipped when a comment-pass return or a
			// GitException ends the method early.
			context.setTokenWarning( getTokenWarning( accounts ) );
		}
		catch ( GitException gitError )
		{
			// The result is ignored because the method returns either way; the finally still runs
			// refreshAll.
			handleRefreshError( gitError, errorBuilder, context );
			return;
		}
		finally
		{
			refreshAll();
		}
	}

	private boolean isRepositoryIncluded ( GitHubRepository repository )
	{
		return repositoryFilter == null || repositoryFilter.contains( repository );
	}

	/**
	 * An SSL error replaces the error text with its own message, shows one dialog at most, and
	 * returns false to stop the caller. Other errors append their message plus a newline to the
	 * shared builder and return true. Two failures "a" and "b" thus leave the text "a\nb\n".
	 */
	private boolean handleRefreshError (
		Exception         e,
		StringBuilder     builder,
		GitHubDataCache context )
	{
		LOG.error( e.getMessage(), e );

		if ( e instanceof SSLException )
		{
			context.setError( e.getMessage() );

			if ( showFailureDialog )
			{
				MessageDialogs.showErrorLater(
					"sgGitHubRefreshFailed",
					"GitHub",
					"Refresh failed.",
					ProviderOperation.buildErrorMessage( "GitHub", e ),
					false,
					messages );
				showFailureDialog = false;
			}

			return false;
		}

		builder.append( e.getMessage() );
		builder.append( "\n" );
		context.setError( builder.toString() );

		return true;
	}

	/**
	 * The direction is inout when the pull request's head repository is the queried repository and
	 * in otherwise. A pull request opened from a fork therefore becomes in.
	 */
	private static List wrapPullRequests ( GitHubRepository repository, List pullRequests )
	{
		List <GitHubPullRequestReference> items = new ArrayList <GitHubPullRequestReference>();
		for ( GitHubPullRequest item : ( (List <GitHubPullRequest>) pullRequests ) )
		{
			//noinspection ObjectAllocationInLoop
			items.add( GitHubPullRequestReference.create(
				repository,
				Objects.equals( item.getRepository().getRepositoryId(), repository ) ? Direction.inout
					: Direction.in,
				item ) );
		}

		return items;
	}

	// All incoming items, plus those previous items whose subject is not covered by an incoming item of the same kind.
	private static @NotNull Collection <ActivityItem> collectChangedItems (
		@NotNull MultiMap <GitHubRepository, ActivityItem> incoming,
		@NotNull MultiMap <GitHubRepository, ActivityItem> previous )
	{
		Set <ActivityItem> items = new HashSet <ActivityItem>();

		// Subjects are kept in two separate sets, so an incoming comment hides only previous
		// comments on its subject, and an incoming non-comment hides only previous non-comments.
		Set otherSubjects = new HashSet <CommitSequenceKey>();
		Set commentSubjects = new HashSet <CommitSequenceKey>();

		Iterator iterator = incoming.keys().iterator();
		do
		{
			if ( !iterator.hasNext() )
			{
				break;
			}

			Object key = iterator.next();

			Iterator itemIterator = incoming.get( (GitHubRepository) key ).iterator();
			do
			{
				if ( !itemIterator.hasNext() )
				{
					break;
				}

				Object element = itemIterator.next();

				ActivityItem item = (ActivityItem) element;

				items.add( item );

				Set subjects;

				if ( item instanceof GitHubCommentItem )
				{
					subjects = commentSubjects;
				}
				else
				{
					subjects = otherSubjects;
				}

				// The subject is the item's getRepository value. For example, an incoming comment
				// on subject S drops a previous comment on S but keeps a previous non-comment on
				// S.
				subjects.add( item.getRepository() );
			}
			while ( true );
		}
		while ( true );

		iterator = previous.keys().iterator();

		do
		{
			if ( !iterator.hasNext() )
			{
				break;
			}

			Object key = iterator.next();

			Iterator itemIterator = previous.get( (GitHubRepository) key ).iterator();
			do
			{
				if ( !itemIterator.hasNext() )
				{
					break;
				}

				Object element = itemIterator.next();

				ActivityItem item = (ActivityItem) element;

				Set subjects;

				if ( item instanceof GitHubCommentItem )
				{
					subjects = commentSubjects;
				}
				else
				{
					subjects = otherSubjects;
				}

				if ( !subjects.contains( item.getRepository() ) )
				{
					items.add( item );
				}
			}
			while ( true );
		}
		while ( true );

		return items;
	}

	// Upstream repositories that answered with 404; they are not queried again.
	private static final Set NOT_FOUND_KEYS = new HashSet();

	/**
	 * Finds pull requests in the upstream whose head repository is this repository. Each one is
	 * wrapped as out with the client's repository. Without an upstream, or when the upstream is
	 * known to give 404, the result is empty with the flag false.
	 */
	private static SearchResult fetchOutgoingPullRequests (
		GitHubRepositoryInfo info,
		PullRequestClient    client,
		PullRequestCache   cache )
		throws IOException
	{
		GitHubRepository upstream = info.getUpstream();
		if ( upstream == null )
		{
			return new SearchResult( Collections.emptyList(), false );
		}

		// The key pairs this repository with the upstream's name, so a 404 is remembered per
		// repository and upstream combination.
		Pair notFoundKey = new Pair( info.getRepository(), upstream.getName() );

		synchronized ( NOT_FOUND_KEYS )
		{
			if ( NOT_FOUND_KEYS.contains( notFoundKey ) )
			{
				return new SearchResult( Collections.emptyList(), false );
			}
		}

		PullRequestClient upstreamClient = client.withRepository( upstream );

		List <GitHubPullRequestReference> items = new ArrayList <GitHubPullRequestReference>();

		SearchResult upstreamResult;
		try
		{
			upstreamResult = cache.fetchPullRequests(
					null,
					false,
					PULL_REQUEST_PAGE_LIMIT.getValue(),
					upstreamClient );
		}
		catch ( JsonIoException e )
		{
			// Only a 404 is remembered and turned into an empty result; every other JSON I/O error
			// is thrown on to execute's error handling.
			if ( e.getCode() == 404 )
			{
				LOG.warn( e.getMessage() );

				synchronized ( NOT_FOUND_KEYS )
				{
					NOT_FOUND_KEYS.add( notFoundKey );
				}

				return new SearchResult( Collections.emptyList(), false );
			}

			throw e;
		}

		for ( GitHubPullRequest item : (List <GitHubPullRequest>) upstreamResult.getItems() )
		{
			// Upstream pull requests opened from other repositories are skipped.
			if ( !Objects.equals( info.getGitHubRepository(), item.getRepository().getRepositoryId() ) )
			{
				continue;
			}

			//noinspection ObjectAllocationInLoop
			items.add( GitHubPullRequestReference.create(
				client.getRepository(),
				Direction.out,
				item ) );
		}

		return new SearchResult( items, upstreamResult.getFlag() );
	}
}
