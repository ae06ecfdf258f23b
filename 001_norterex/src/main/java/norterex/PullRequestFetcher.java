/*
 * Merges a provider's fetch state into a pull request timeline and, if auto-fetch is on, fetches
 * pull requests whose local commit does not match. Entries that fail matchesPullRequest and have a
 * bound record are queued, fetched in one batch, and the timeline is then reloaded. The returned
 * Pair holds the timeline and whether anything was fetched.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetches pull requests from a provider.
 */
public class PullRequestFetcher {

	private static final Logger2 log = Log.getLogger("norterex.std.provider.fetch");

	/**
	 * Static final, so the setting is read once at class load.
	 */
	public static final boolean autoFetchEnabled = new AutoFetchProperty().getValueSynchronized();

	/**
	 * Pull requests without a review status of the user are left out of the history view unless
	 * all pull requests are loaded. Read once when the class loads.
	 */
	public static final boolean skipStateless = !GitHubProviders.LOAD_ALL_PROP.getValueSynchronized();

	private final Provider provider;

	public PullRequestFetcher(@NotNull final Provider provider) {
		this.provider = provider;
	}

	/**
	 * Fetches pull requests data from a provider.
	 *
	 * @param timeline previous pull request data
	 * @param repo     repository back-end
	 * @return data from provider
	 * @throws GitException in case of problems
	 */
	@NotNull
	public Pair fetchPullRequests(@NotNull final PullRequestTimeline timeline, @NotNull final RepoContext4 repo) throws GitException {
		final ProviderSettings settings = provider.getSettings();
		final Remote remote = settings.credentials;

		final FetchState upstream = provider.fetchState();
		// Without a fetch state the given timeline comes back unchanged, flagged as not fetched.
		if (upstream == null) {
			return new Pair(timeline, false);
		}

		PullRequestTimeline result = PullRequestTimeline.appendEvent(
				settings.location,
				upstream.getRepositoryInfo().getGitHubRepository(),
				upstream.getAuthor(),
				upstream.getItems(),
				ProviderType.github,
				timeline,
				remote
		);

		if (!autoFetchEnabled) {
			return new Pair(result, false);
		}

		final List fetchItems = new ArrayList();

		// Try-with-resources closes the client on every exit, including exceptions from fetch or
		// reload.
		try (final RepositoryClient client = provider.openClient()) {
			final GitRepository gitRepo = client.openRepository().getHandle();

			for (PullRequestItem item : result.getEntries()) {
				final Sha1Digest localOid = (Sha1Digest) NullableValue.of(item.getReview())
				                                         .map (n -> ((ReferenceItem) n).getRef())
				                                         .map(n -> repo.lookupValue((NamedRef2) n))
				                                         .get();

				// Passing false selects the strict branch in matchesPullRequest, which needs
				// exactly two parents.
				final boolean isFetched = matchesPullRequest(localOid, item.getRecord(), false, repo, gitRepo, settings);
				if (!isFetched) {
					if (!ScanSnapshot.isUnbound(item.getRecord())) {
						fetchItems.add(item.getRecord());
					}
				}
			}
			final boolean anyNew = fetchItems.size() > 0;

			if (anyNew) {
				// One batch fetch runs, then a fresh repository read reloads the timeline under
				// the summary's local ref.
				PullRequestFetchOperation.fetchAnchors(fetchItems, false, client, LoggingOutputListener.ECHO, PullRequestLabels.GITHUB_LABELS, ProgressSink.NONE);
				final RefPair refPair = result.getSummary();
				result = PullRequestTimeline.load(
						Repository4.read(gitRepo, false),
						gitRepo,
						result,
						result.getInfo(),
						result.getRepository(),
						refPair.getLocalRef());
			}
			return new Pair(result, anyNew);
		}
	}

	/**
	 * A null id, or a commit with other than one or two parents, fails, and the last parent must
	 * equal the snapshot's repository value. With environment false, the commit also needs two
	 * parents, the first equal to the branch site value. Otherwise a branch from a repository
	 * other than settings.location is accepted after a debug log; else the first of two parents
	 * must equal the branch's remote-tracking ref.
	 */
	private static boolean matchesPullRequest(@Nullable final Sha1Digest id, @NotNull final ScanSnapshot snapshot, boolean environment, @NotNull final RepoContext4 repo, @NotNull final GitRepository gitRepo, @NotNull final ProviderSettings settings) throws GitException {
		if (id == null) {
			return false;
		}
		final List tree = gitRepo.readTree(id).getParents();
		if (tree.size() < 1 || tree.size() > 2) {
			return false;
		}
		if (!Objects.equals(tree.getLast(), snapshot.getRepository().getOptions().loadCredentials())) {
			return false;
		}
		if (!environment) {
			return tree.size() == 2 && Objects.equals(tree.getFirst(), snapshot.getBranchRef().getSites().loadCredentials());
		}

		final TargetRepositoryLocation branchRef = snapshot.getBranchRef();
		if (!Objects.equals(branchRef.getRepositoryId(), settings.location)) {
			log.debug(" ... can't find remote entry for pull request #" + branchRef.getRepositoryId());
			return true;
		}

		final boolean matches = tree.size() == 2 && Objects.equals(repo.lookupValue(CommitRef3.remoteTrackingRef(settings.credentials, branchRef.getRef())), tree.getFirst());
		return matches;
	}

}
