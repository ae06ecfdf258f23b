/*
 * Holds fetched pull requests and activity items in a CommitDetails value whose pools are keyed by
 * item title, and serves filtered, sorted views of it. Query results pass through mergeWithCache,
 * which keeps whichever copy was created later. Pull request results then pass through
 * removeStale, which drops items that are not locked. fetchPullRequests also rechecks cached items
 * the latest query no longer returned, while runAndCache and deleteAndUncache apply a single item
 * change directly. Public fetching methods synchronize on the instance so they run one at a time;
 * the private lock guards only reading and swapping the snapshot reference.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores the latest fetched state of pull requests.
 *
 * Writes replace the cached state with the result of an update function
 * and are synchronized on a dedicated lock object.
 *
 * Locally cached pull requests are only replaced by a version that is not older.
 */
public class PullRequestCache {

    private static final Logger2 log = Log.getLogger("norterex.github");

    /**
     * Keeps only pull requests whose isLocked is true. Among those it keeps all when showAll is
     * set or no author is stored; otherwise it keeps those whose author is the stored author or
     * whose labels or assignees contain it. Results are ordered by commit sequence number.
     */
    @NotNull
    public static List<GitHubPullRequest> listPullRequests(CommitDetails details) {
        AuthorName cachedAuthor = details.author;

        return streamOfType(details, GitHubPullRequest.class).filter(pr -> {
            if (!pr.isLocked()) {
                return false;
            }

            return details.showAll
                // Show all PRs when user is unknown
                || cachedAuthor == null
                // Show PRs involving the cached user
                || Objects.equals(cachedAuthor, pr.getAuthorName())
                || pr.getLabels().contains(cachedAuthor)
                || pr.getAssignees().contains(cachedAuthor)
                ;
        })
            .sorted(Comparator.comparingLong(p -> p.getCommitSequenceKey().getSequence()))
            .collect(Collectors.toList());
    }

    // only usable as synchronization object
    private final Object lock = new Object();

    /**
     * Replaced as a whole by updateCache and read through snapshotCache, both under lock; starts
     * as CommitDetails.empty().
     */
    private CommitDetails cache = CommitDetails.empty();

    @NotNull
    public CommitDetails getCache() {
        // Not synchronized on the instance, so it can run while a fetch is in progress; it then
        // sees the state after the last finished updateCache.
        return snapshotCache();
    }

    /**
     * Merges the queried items into the cache and removes stale ones.
     *
     * @throws IOException if the query returned too many pull requests
     */
    @NotNull
    public synchronized List<GitHubPullRequest> queryPullRequests(@NotNull SearchResult query) throws IOException {
        // The merge runs before the flag check, so the cache already holds the queried items when
        // the IOException is thrown.
        List<GitHubPullRequest> returned = removeStale(query.getItems());

        if (query.getFlag()) {
            throw new IOException("Query returns too many pull requests");
        }

        return returned;
    }

    /**
     * Queries pull requests and stores the result in the cache.
     *
     * @param showAll if set, fetch all pull requests instead of those involving the user
     */
    public synchronized void updatePullRequests(
        boolean refresh,
        boolean showAll,
        @Nullable Integer limit,
        @NotNull PullRequestClient client
    ) throws IOException {
        // Taken once so that the author, repository info and connection checks below all compare
        // against the same state.
        CommitDetails stored = snapshotCache();
        GitHubRepositoryInfo old = stored.repositoryInfo;
        AuthorName oldAuthor = stored.author;

        GitHubRepository local = client.getRepository();
        String name = client.getConnection().getName();

        // Example: a stored branchName of work and a connection name of home make
        // connectionChanged true. The author is then taken from getGraphClient and the repository
        // info is refetched over HTTPS.
        boolean connectionChanged = !Objects.equals(
            name,
            stored.branchName
        );

        AuthorName author = (connectionChanged || oldAuthor == null) ?
            client.getGraphClient() :
            oldAuthor
        ;

        // The stored info is reused only when the connection is unchanged, the info exists and its
        // repository equals the client's repository.
        GitHubRepositoryInfo repositoryInfo = (
            !connectionChanged &&
            old != null &&
            Objects.equals(local, old.getGitHubRepository())
        ) ? old : client.fetchRepositoryAtRef(UrlScheme.HTTPS);

        // With showAll the filter accepts everything; otherwise it selects pull requests involving
        // the chosen author.
        PullRequestFilter filter = showAll ?
            PullRequestFilter.matchAll() :
            PullRequestFilter.involving(author);

        SearchResult result =
            fetchPullRequests(filter, refresh, limit, client);

        List<GitHubPullRequest> items = new ArrayList<>(result.getItems());
        boolean flag = result.getFlag();

        // When the repository info reports an upstream, the same filter is also run against the
        // upstream repository.
        if (NullableValue.map(repositoryInfo, (Function<GitHubRepositoryInfo, GitHubRepository>) GitHubRepositoryInfo::getUpstream) != null){
            SearchResult upstreamResult =
                fetchPullRequests(filter, refresh, limit, client.withRepository(repositoryInfo.getUpstream()));

            /* Only a subset of upstream PRs is relevant here: */
            for (GitHubPullRequest item: (List<GitHubPullRequest>) upstreamResult.getItems()) {
                // Keeps only upstream pull requests whose repository id equals the local
                // repository.
                if (Objects.equals(item.getRepository().getRepositoryId(), local) ) {
                    items.add(item);
                }
            }

            flag = flag || upstreamResult.getFlag();
        }

        // Copied into an effectively final variable so the lambda below can capture it.
        final boolean anyFlag = flag;
        updateCache(state -> state.withUpdate(
            name,
            anyFlag,
            author,
            repositoryInfo,
            showAll
        ));
    }

    public synchronized SearchResult fetchPullRequests(
        @Nullable PullRequestFilter filter,
        boolean refresh,
        @Nullable Integer limit,
        @NotNull PullRequestClient client
    ) throws IOException {
        Pair response =
            client.fetchOpenPullRequests(filter, RetryCounter.ofLimit(limit), refresh);
        SearchResult searchResult = (SearchResult) response.first;
        GitHubRepositoryInfo repositoryInfo = (GitHubRepositoryInfo) response.second;

        List<GitHubPullRequest> items = new ArrayList<>(searchResult.getItems());
        // Merges and prunes the query result in the cache. The returned list is not needed,
        // because the answer is read back from the cache below.
        removeStale(items);

        GitHubRepository repository = repositoryInfo.getGitHubRepository();

        // Selects cached pull requests whose commit key names this repository and, when a filter
        // is given, that match it; a null filter accepts every item in the repository.
        Predicate<GitHubPullRequest> predicate = item -> {
            if (!repository.equals(item.getCommitSequenceKey().getCommit())) {
                /* We are interested in a single repo only: */
                return false;
            }

            if (null==filter) return true;
            return filter.matches(item);
        };

        Set<String> titles = items.stream()
            .map(DatedItem::getTitle)
            .collect(Collectors.toSet());
        // Example: cached matching titles A, B and C with returned titles A and B give the stale
        // set C.
        Set<String> stale = CollectionUtils.difference(
            streamOf(GitHubPullRequest.class).filter(predicate)
                .map(DatedItem::getTitle)
                .collect(Collectors.toSet()),
            titles
        );

        // Cached items which the query did not return
        for (String st: stale) {
            try{
                client.assertRefMatches( st );
            }
            catch (IOException ioe){
                // A title whose ref check fails is left in the cache unchanged.
                continue;
            }

            try{
                removeStale( Collections.singletonList(client.fetchPullRequest(st)) );
            }
            catch (IOException ioe){
                // When refetching fails, the item is removed from the cache by title.
                updateCache( state -> state.update(
                    (BiConsumer<Map, Map>) (poolByTitle, ignored) -> poolByTitle.remove(st)
                ));
            }
        }


        // The result is read from the cache, not from the query. It therefore includes cached
        // copies kept for being newer and items that survived the stale check, ordered by
        // timestamp. The flag comes from the first query only.
        List<GitHubPullRequest> remaining = streamOf(GitHubPullRequest.class)
            .filter(predicate)
            .sorted(Comparator.comparingLong(ScanSnapshot::getTimestamp))
            .collect(Collectors.toList());

        return new SearchResult(remaining, searchResult.getFlag());
    }

    public synchronized List<ActivityItem> fetchPullRequestsFor(
        @NotNull Set targets,
        @NotNull Function openPullRequestMapper,
        @Nullable Integer numRetry,
        @NotNull PullRequestClient client
    ) throws IOException {
        // The batch result is merged without removeStale, so activity items are not pruned by
        // isLocked.
        mergeWithCache(client.fetchPullRequestsBatch(targets, openPullRequestMapper, null, numRetry));

        // Returns cached activity items whose details are among the targets, ordered by id.
        return streamOf(ActivityItem.class)
            .filter(activity -> targets.contains(activity.getDetails()))
            .sorted(Comparator.comparingLong(ActivityItem::getId))
            .collect(Collectors.toList());
    }

    /**
     * Stores the operation's result under its title directly, replacing any cached item regardless
     * of createdAt.
     */
    @NotNull
    public synchronized DatedItem runAndCache(@NotNull RepositoryOperation operation, @NotNull PullRequestClient client) throws IOException {
        DatedItem result = (DatedItem) operation.run(client);

        /* Do not check for staleness for single items! */
        updateCache( state -> state.update(
            (BiConsumer<Map, Map>) (poolByTitle, ignored) -> poolByTitle.put(result.getTitle(), result)
        ));

        return result;
    }

    /**
     * Deletes the comment through the client and drops it from the cache, so that the comments
     * listed afterwards no longer hold it.
     */
    public synchronized void deleteAndUncache(@NotNull ActivityItem comment, @NotNull PullRequestClient client) throws IOException {
        // The server delete runs first; if it throws, the cache keeps the comment.
        client.deleteComment(comment);

        updateCache( state -> state.update(
            (BiConsumer<Map, Map>) (poolByTitle, ignored) -> poolByTitle.remove(comment.getTitle())
        ));
    }

    /**
     * Merges the items into the cache, then removes those that are not locked.
     */
    private List<GitHubPullRequest> removeStale(
        List<GitHubPullRequest> items
    ) {
        // Holds the items mergeWithCache kept, whether queried or newer cached ones. The unlocked
        // ones are then removed from the pool but stay in the returned list.
        List<GitHubPullRequest> ignored = mergeWithCache(items);

        updateCache( state -> state.update(
            (BiConsumer<Map, Map>) (poolByTitle, ignored0) -> ignored.forEach(item -> {
                if (!item.isLocked() ) {
                    // The assertion checks that the pool held this same instance under the title.
                    Assertions.assertTrue(
                        poolByTitle.remove(item.getTitle()) == item
                    );
                }
            })
        ));

        return ignored;
    }

    /**
     * Merges items into the first map by title and returns the copy that won for each key. Items
     * skipped because of an entry in the second map are left out of the result.
     */
    private <T extends DatedItem> List<T> mergeWithCache(
        List<T> items
    ) {
        List<T> ignored = new ArrayList<>();

        updateCache( state -> state.update(
            (BiConsumer<Map, Map>) (newValue, oldValue) -> {
                for (T pr : items) {
                    String key = pr.getTitle();

                    /* Never reintroduce already deleted items. */
                    DatedItem deleted = (DatedItem) oldValue.get(key);

                    // The after check is strict: an entry in the second map with an equal
                    // createdAt does not block the queried item.
                    if (null != deleted) {
                        if (deleted.getCreatedAt().after(pr.getCreatedAt())) {
                            log.info(
                               "Preserving existing, deleted state for node '" +
                                      key +
                                  "' which seems to be equally recent as the queried state."
                            );

                            continue;
                        }
                    }

                    DatedItem fresher = (DatedItem) newValue.get(key);

                    if (fresher != null) {
                        // Example: a cached createdAt of 5 and a queried createdAt of 3 keep the
                        // cached item, which is returned in place of the queried one.
                        if (fresher.getCreatedAt().after(pr.getCreatedAt())) {
                            log.info(
                                "Preserving existing, cached state for node '" +
                                    key +
                                    "' which seems to be more recent than queried state."
                            );

                            ignored.add((T) fresher);

                            continue;
                        }
                    }

                    /* Merge into cache */
                    ignored.add(pr);
                    // A queried item that is equally new or newer replaces the cached entry.
                    newValue.put(key, pr);
                }
            }
        ));

        return ignored;
    }

    @NotNull
    private <T> Stream<T> streamOf(
        @NotNull Class<T> clazz)
    {
        return streamOfType(snapshotCache(), clazz);
    }

    @NotNull
    private CommitDetails snapshotCache() {
        // Returns the reference read under lock; callers then work on that snapshot without
        // holding the lock.
        synchronized (lock) {
            CommitDetails cache0 = cache;

            return cache0;
        }
    }

    private void updateCache(
        Function<CommitDetails, CommitDetails> fn
    ){
        synchronized (lock) {
            // The update function runs while holding lock, so concurrent updates apply one after
            // another to the latest value.
            cache = fn.apply(cache);
        }
    }

    @NotNull
    private static <T> Stream<T> streamOfType(
        @NotNull CommitDetails cache,
        @NotNull Class<T> clazz)
    {
        // The unchecked cast holds because the filter passes only instances of clazz.
        return (Stream<T>) (Stream<?>) cache.streamItems()
            .filter(clazz::isInstance);
    }
}
