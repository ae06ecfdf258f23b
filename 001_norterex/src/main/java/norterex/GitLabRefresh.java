/*
 * Refreshes GitLab merge requests and their discussion comments for the repositories of the
 * current configuration, and stores the results on the shared GitLabRefresher context. execute
 * runs in three phases: it checks that a connection can be made to each configured repository,
 * then lists incoming and outgoing merge requests per included repository, then loads comments for
 * locally known merge requests. Errors are collected into one text stored on the context, and at
 * most one error dialog is shown per instance. refreshAll runs after the merge request phase and
 * again after the comment phase, even when a phase ends early.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refreshes the GitLab merge requests and their comments of the configured repositories.
 */
public class GitLabRefresh extends AbstractSyncPanel {

	private static final Logger2 log = Log.getLogger("norterex.gitlab.log.refresh");
	/**
	 * Caps the pages per merge request listing; the property enforces at least 1 and defaults to
	 * 3.
	 */
	private static final IntegerProperty mergeRequestPageLimitProp = new MergeRequestPageLimit();
	/**
	 * Has no minimum, so 0 is allowed and switches comment loading off in execute.
	 */
	private static final IntegerProperty commentPageLimitProp = new PullRequestCommentPageLimit();

	private final GitLabRefresher context;
	/**
	 * Null means every repository is refreshed; otherwise only ids contained here, see isIncluded.
	 */
	private final Set allowedRepositories;
	private final PrioritizedClientEnvironmentFactory refreshOptions;
	private final ServiceLocator configuration;
	private final ShellScope notifier;
	private final boolean includeDetails;

	/**
	 * Starts equal to includeDetails and is cleared by the first reportFailure, so this instance
	 * shows at most one error dialog.
	 */
	private boolean showRefreshFailure;

	/**
	 * Returns the configuration found for the selection, or null after logging; only when alert3
	 * is set is a warning dialog also queued.
	 */
	@Nullable
	public static GitLabConfiguration requireConfiguration(
		@NotNull SourceSelection selection,
		@NotNull ServiceLocator configuration,
		boolean alert3,
		@NotNull ShellScope notifier) {
		GitLabConfiguration mergeRequestConfig = GitLabAction.findMergeRequest(selection, configuration);
		if (mergeRequestConfig == null) {
			log.debug("Configuration is null.");

			if (alert3) {
				MessageDialogs.showWarningLater(
					"sgGitLabRefreshNotConfigured",
					"GitLab",
					"GitLab is not configured."
					, "You can configure your GitLab account in the Preferences."
					, false
					, notifier);
			}

			return null;
		}

		return mergeRequestConfig;
	}

	/**
	 * Lists open merge requests of the connection's repository up to the page limit and tags each
	 * with a direction. Intermediate batches reach the callback, if any, as they arrive; the
	 * returned result keeps the listing's flag.
	 */
	@NotNull
	public static SearchResult loadMergeRequests(
		GitLabMergeRequestApi mergeRequestApi,
		@Nullable MergeRequestCallback callback) throws IOException {
		GitLabProjectId repositoryId = mergeRequestApi.getRepository();
		SearchResult result = mergeRequestApi.listOpenMergeRequests(
			mergeRequestPageLimitProp.getValue(),
			intermediate -> {
				if (callback != null) {
					callback.onMergeRequests(tagMergeRequests(repositoryId, intermediate));
				}
			});

		List<MergeRequestSpec> requests = tagMergeRequests(repositoryId, result.getItems());
		return new SearchResult(requests, result.getFlag());
	}

	public GitLabRefresh(
		@NotNull GitLabRefresher context,
		boolean includeDetails,
		@Nullable Set allowedRepositories,
		@NotNull PrioritizedClientEnvironmentFactory refreshOptions,
		@NotNull PullRequestRefresher prefRefresher,
		@NotNull ServiceLocator configuration,
		@NotNull ShellScope notifier) {
		super(context, prefRefresher);

		this.context = context;
		this.includeDetails = includeDetails;
		this.showRefreshFailure = includeDetails;
		this.allowedRepositories = allowedRepositories;
		this.refreshOptions = refreshOptions;
		this.configuration = configuration;
		this.notifier = notifier;
	}

	@Override
	public void execute(@NotNull TextSink textSink, @NotNull Flag abortionRequester)
		throws CancelledException4 {
		SourceSelection sourceSelection = context.getRepository();
		GitLabConfiguration prConfig;
		Set existingRepositories;
		Set previousRepositories;

		// Configuration, selected refs and pulls are read together while holding the context's
		// lock, so other code synchronizing on the context cannot change them between reads.
		synchronized (context) {
			prConfig = (GitLabConfiguration)context.getEnvironment();
			existingRepositories = context.getSelectedRefs();
			previousRepositories = context.getPulls();
		}

		// Clears the previous run's error; reportFailure rebuilds it from stringBuilder.
		context.setError(null);

		List<GitLabProjectId> repos = new ArrayList<GitLabProjectId>();
		Map<GitLabProjectId, String> baseUrls = new HashMap<GitLabProjectId, String>();
		StringBuilder stringBuilder = new StringBuilder();
		// First pass only proves a connection can be made and records each base URL; a
		// cancellation or a failure ends execute here, before any refresh.
		for (GitLabProjectId repositoryId : (List<GitLabProjectId>) RepositoryMatches.repositoryIds(prConfig)) {
			log.debug("Creating RepositoryAPI for " + repositoryId);
			try {
				GitLabMergeRequestApi connection = GitLabAction.createConnection(
					includeDetails,
					configuration,
					sourceSelection,
					repositoryId,
					notifier);
				repos.add(repositoryId);
				baseUrls.put(repositoryId, connection.getBaseUrl());
			} catch (Cancellation ignored) {
				log.debug(" ... cancelled");
				return;
			} catch (GitException e) {
				if (!reportFailure(e, stringBuilder, context)) {
					log.debug(" ... " + e.getMessage());
					return;
				}
			}
		}

		MultiMap<GitLabProjectId, MergeRequestSpec> fetchedMap = MultiMap.newSetMultimap();
		MultiMap<GitLabProjectId, GitLabProjectId> stale = MultiMap.newSetMultimap();
		MultiMap<GitLabProjectId, AbstractPositionedComment> comments = MultiMap.newSetMultimap();
		// Entries for each repository refreshed below are removed again before reloading, so only
		// repositories skipped by isIncluded keep what these maps hold after this call.
		reconcileExisting(
			repos,
			existingRepositories,
			previousRepositories,
			fetchedMap,
			stale,
			comments,
			log);
		// The finally runs refreshAll even when the loop returns on cancellation or failure.
		try {
			for (GitLabProjectId repository : repos) {
				if (!isIncluded(repository)) {
					log.debug("Skipping refreshing of '" + repository + "'.");
					continue;
				}

				log.info("Refreshing repository '" + repository + "'.");
				fetchedMap.removeAll(repository);
				comments.removeAll(repository);

				try {
					// keeps the JsonCancelledException handler below reachable
					if (false) {
						throw (JsonCancelledException) null;
					}
					GitLabMergeRequestApi connection = GitLabAction.createConnection(
						includeDetails,
						configuration,
						sourceSelection,
						repository,
						notifier);
					textSink.setText("Reading repository info from '" + repository.getOwner() + "'.");
					SiteProject repositoryInfo = connection.fetchProject();
					// Each server round trip is followed by an abort check, so a cancel request
					// stops between steps with CancelledException4.
					CancelledException4.throwIfRaised(abortionRequester);
					fetchedMap.removeAll(repository);

					textSink.setText("Reading incoming merge requests from '" + repository.getOwner() + "'.");
					SearchResult searchResult = loadMergeRequests(connection, null);
					fetchedMap.putAll(repository, searchResult.getItems());
					CancelledException4.throwIfRaised(abortionRequester);

					textSink.setText("Reading outgoing merge requests from '" + repository.getOwner() + "'.");
					// Outgoing requests come from the parent project; a project with no parent
					// yields an empty, unflagged result.
					SearchResult outgoingResult = loadOutgoingRequests(repositoryInfo, connection);
					List mrs = outgoingResult.getItems();
					fetchedMap.putAll(repository, mrs);
					CancelledException4.throwIfRaised(abortionRequester);
					// Rebuilds a spec with the same repository and merge request but a given
					// direction, for mergeDirections to apply.
					BiFunction<MergeRequestSpec, Direction, MergeRequestSpec> mapping =
						(requestSpec, direction) -> MergeRequestSpec.create(
							(GitLabProjectId)requestSpec.getRepository(),
							direction,
							(BitBucketInlineComment)requestSpec.getEdge());
					// Combines entries of every repository collected so far, so each pass hands
					// updateSelection the whole set, not one repository's.
					Set results = mergeDirections(fetchedMap, repos, mapping);
					// The selection counts as truncated when either the incoming or the outgoing
					// listing reports its flag.
					boolean truncated = searchResult.getFlag() || outgoingResult.getFlag();
					context.updateSelection(results, truncated, refreshOptions);

					CancelledException4.throwIfRaised(abortionRequester);
				} catch (Cancellation
					| JsonCancelledException cancelled) {
					log.error(cancelled.getMessage(), cancelled);
					return;
				} catch (IOException
					| GitException e) {
					// Drops partial results for the failing repository before the failure is
					// reported.
					fetchedMap.removeAll(repository);
					comments.removeAll(repository);

					if (!reportFailure(e, stringBuilder, context)) {
						return;
					}
				}
			}
		} finally {
			refreshAll();
		}

		DelegatingEnvironmentProvider environmentProvider =
			new DelegatingEnvironmentProvider(configuration.getBranchManager(), false, notifier);
		try {
			int pageLimit = commentPageLimitProp.getValue();
			Map<Sha1Digest, PullRequestRef> map = context.getPullRequests();

			// With pageLimit 0 no comments are fetched and refreshed stays false, which updateRefs
			// then receives.
			boolean refreshed = pageLimit >= 1;
			if (pageLimit >= 1) {
				MultiMap<GitLabProjectId, BitBucketInlineComment> requests = MultiMap.newDefaultMultimap();
				Map<BitBucketInlineComment, Sha1Digest> headCommits = new HashMap<BitBucketInlineComment, Sha1Digest>();
				// Groups locally known merge requests by repository and remembers each one's head
				// commit for the discussion query.
				for (Sha1Digest key : map.keySet()) {
					PullRequestRef ref = map.get(key);

					MergeRequestSpec requestSpec = (MergeRequestSpec) HostingDataCache.findRelation(context, ref.getKey());
					// A local pull request that has no match in the hosting cache is logged and
					// skipped.
					if (requestSpec == null) {
						log.warn("Merge request '" + ref.getVersion() + "' present locally, but not on the GitLab server.");
						continue;
					}

					GitLabProjectId repositoryId = (GitLabProjectId)requestSpec.getRepository();
					if (!isIncluded(repositoryId)) {
						continue;
					}

					BitBucketInlineComment inlineComment = (BitBucketInlineComment)requestSpec.getEdge();
					requests.put(repositoryId, inlineComment);
					headCommits.put(inlineComment, ref.getHeadCommit());
				}

				try {
					// keeps the JsonCancelledException handler below reachable
					if (false) {
						throw (JsonCancelledException) null;
					}
					for (GitLabProjectId repositoryId : requests.keys()) {
						GitLabMergeRequestApi connection = GitLabAction.createConnection(
							includeDetails,
							configuration,
							sourceSelection,
							repositoryId,
							notifier);
						baseUrls.put(repositoryId, connection.getBaseUrl());
						Set<BitBucketInlineComment> inlineComments = requests.get(repositoryId);
						for (BitBucketInlineComment mr : inlineComments) {
							textSink.setText("Reading merge request comments for #" +
								mr.getIid() +
								" from '" +
								repositoryId.getOwner() +
								"'.");
							// headCommits got an entry for every merge request put into requests
							// above, so this lookup has a value.
							Sha1Digest headCommit = Assertions.requireNotNull(headCommits.get(mr));
							List results = connection.listDiscussions(mr, headCommit, pageLimit);
							comments.putAll(repositoryId, results);
						}
					}
				} catch (JsonCancelledException ex) {
					log.error(ex.getMessage(), ex);
					return;
				} catch (GitException
					| IOException e) {
					if (!reportFailure(e, stringBuilder, context)) {
						return;
					}
				}
			}

			// The second map is empty, so the result is every collected comment, without
			// duplicates.
			Collection results = combineChanges(comments, MultiMap.newSetMultimap());
			context.updateRefs(results, baseUrls, refreshed, context.isShowClosed(), environmentProvider);
		} catch (GitException e) {
			reportFailure(e, stringBuilder, context);
			return;
		} finally {
			refreshAll();
		}
	}

	private boolean isIncluded(GitLabProjectId repositoryId) {

		return allowedRepositories == null || allowedRepositories.contains(repositoryId);
	}

	/**
	 * Logs the error, appends its message as a new line to the run's error text and stores that
	 * text on the context, so it holds every message of this run. It returns false in every case,
	 * so each caller returns after the first failure.
	 */
	private boolean reportFailure(
		Exception e,
		StringBuilder stringBuilder,
		GitLabRefresher context) {
		log.error(e.getMessage(), e);
		stringBuilder.append(e.getMessage());
		stringBuilder.append("\n");
		context.setError(stringBuilder.toString());

		if (showRefreshFailure) {
			MessageDialogs.showErrorLater(
				"sgGitLabRefreshFailed",
				"GitLab",
				"Refresh failed.",
				ProviderOperation.buildErrorMessage("GitLab", e),
				false,
				notifier);
			showRefreshFailure = false;
		}

		return false;
	}

	/**
	 * An item whose repository id equals repositoryId is tagged inout, any other in. Example:
	 * listing project A returns items from A and from B; the first becomes inout, the second in.
	 */
	private static List tagMergeRequests(GitLabProjectId repositoryId, List mergeRequests) {
		List requests = new ArrayList();
		for (Object mergeRequest : mergeRequests) {
			BitBucketInlineComment copy = (BitBucketInlineComment)mergeRequest;
			Direction incoming = Objects.equals(copy.getRepository().getRepositoryId(), repositoryId) ?
				Direction.inout :
				Direction.in;
			requests.add(MergeRequestSpec.create(repositoryId, incoming, copy));
		}
		return requests;
	}

	/**
	 * Keeps every comment of current; a comment from mine is added only if no comment of the same
	 * kind, ProjectCommit or not, in current has its getAuthor digest. Example: current has a
	 * ProjectCommit with digest X; a ProjectCommit in mine with X is dropped, a non-ProjectCommit
	 * with X is kept.
	 */
	@NotNull
	private static Collection combineChanges(
		@NotNull MultiMap<GitLabProjectId, AbstractPositionedComment> current,
		@NotNull MultiMap<GitLabProjectId, AbstractPositionedComment> mine) {
		Set<Sha1Digest> intersection = new HashSet<Sha1Digest>();
		Set<Sha1Digest> itemsToMoveExistingDigests = new HashSet<Sha1Digest>();
		Set<AbstractPositionedComment> items = new HashSet<AbstractPositionedComment>();
		for (GitLabProjectId repositoryId : current.keys()) {
			for (AbstractPositionedComment change : current.get(repositoryId)) {
				items.add(change);
				Sha1Digest existingDigest = change.getAuthor();
				if (change instanceof ProjectCommit) {
					itemsToMoveExistingDigests.add(existingDigest);
				}
				else {
					intersection.add(existingDigest);
				}
			}
		}
		for (GitLabProjectId repositoryId2 : mine.keys()) {
			for (AbstractPositionedComment change2 : mine.get(repositoryId2)) {
				Sha1Digest existingDigest2 = change2.getAuthor();
				Set<Sha1Digest> intersection2 = change2 instanceof ProjectCommit ?
					itemsToMoveExistingDigests :
					intersection;
				if (!intersection2.contains(existingDigest2)) {
					items.add(change2);
				}
			}
		}
		return items;
	}

	/**
	 * Lists open merge requests on the parent project, keeps those whose repository id equals this
	 * project and tags them out under this connection's repository; the parent listing's flag is
	 * kept.
	 */
	private static SearchResult loadOutgoingRequests(SiteProject repositoryInfo, GitLabMergeRequestApi connection)
		throws IOException {
		GitLabProjectId parent = repositoryInfo.getParentProject();
		if (parent == null) {
			return new SearchResult(Collections.emptyList(), false);
		}

		GitLabMergeRequestApi forParent = connection.withRepository(parent);
		List<MergeRequestSpec> result = new ArrayList<MergeRequestSpec>();
		SearchResult in = forParent.listOpenMergeRequests(mergeRequestPageLimitProp.getValue(), null);
		for (Object p : in.getItems()) {
			BitBucketInlineComment inlineComment = (BitBucketInlineComment)p;
			if (Objects.equals(repositoryInfo.getProject(), inlineComment.getRepository().getRepositoryId())) {
				result.add(MergeRequestSpec.create(connection.getRepository(), Direction.out, inlineComment));
			}
		}

		return new SearchResult(result, in.getFlag());
	}
}
