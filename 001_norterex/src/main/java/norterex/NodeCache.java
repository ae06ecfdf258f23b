/*
 * Base for the commit-node caches of one repository path, choosing at creation between a
 * commit-graph-backed cache and a database-backed one. Subclasses supply walking, saving,
 * staleness checks and updating, and the public final methods wrap each of these in a lock shared
 * by every cache on the same path. The cache also records which ids it has met through walks and
 * updates; subclasses call assertCached to send any id outside that set to a globally configured
 * handler, which either throws or ignores it.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodeCache {
    /**
     * Maps each path to its lock object; only touched inside lockFor while holding the NodeCache
     * class monitor.
     */
    private static final Map<Path, Object> CACHES = new HashMap();
    protected static final Logger2 LOG = Log.getLogger("git.node.cache");
    /**
     * Read once when the class loads, so later changes to the setting do not affect open.
     */
    public static final boolean USE_COMMIT_GRAPH = (new UseCommitGraphSetting()).getValueSynchronized();
    @Nullable
    private static Integer verifySizeLimit;
    private static RootsAssertionHandler rootsAssertionHandler;
    @NotNull
    private final CacheKind cacheKind;
    private final Path path;
    private final Object lock;
    /**
     * Ids seen by walkTree plus those reported as touched by updates; assertCached checks against
     * this set.
     */
    private Set<Sha1Digest> knownIds;

    @NotNull
    protected abstract UpdateCounts walkRoots(@NotNull Collection<Sha1Digest> rootIds, @NotNull NodeProcessor processor, @NotNull SubtreeWalker subtreeWalker) throws GitException;

    protected abstract void save(SubtreeWalker subtreeWalker, QueryTask callback) throws IOException, GitException;

    protected abstract boolean isStale() throws IOException;

    protected abstract int getSize();

    @NotNull
    protected abstract NodeIndexRange getGraphData();

    @NotNull
    protected abstract UpdateStats updateNodes(@NotNull Collection<Sha1Digest> rootIds, @NotNull RepositoryProvider2 repo, @NotNull BooleanFlag cancelled, @NotNull CommitProgressListener progress, boolean debug) throws GitException;

    /**
     * Replaces both static settings for every cache at once; until called, the limit is null and
     * the handler is THROWING.
     */
    public static void configure(@Nullable Integer verifySizeLimit, @NotNull RootsAssertionHandler walkOnlyRootsAssertionHandler) {
        LOG.info("init: verifySizeLimit=" + verifySizeLimit + ";walkOnlyRootsAssertionHandler=" + walkOnlyRootsAssertionHandler.label);
        NodeCache.verifySizeLimit = verifySizeLimit;
        rootsAssertionHandler = walkOnlyRootsAssertionHandler;
    }

    @Nullable
    static Integer getVerifySizeLimit() {
        return verifySizeLimit;
    }

    static NodeCache open(Path path) {
        return create(path, USE_COMMIT_GRAPH, false);
    }

    /**
     * The commit-graph cache is used only when requested and the graph at the path is consistent;
     * in every other case a database cache is built, with initial passed on to it.
     */
    static NodeCache create(Path path, boolean useCommitGraph, boolean initial) {
        return !useCommitGraph || !CommitGraphCache.isGraphConsistent(path) ? new DatabaseNodeCache(path, initial) : new CommitGraphCache(path);
    }

    /**
     * Does nothing for a known root; otherwise the configured handler receives a
     * node-cache-walk-only-roots exception and decides whether it propagates.
     */
    public static void assertWalkOnlyRoots(boolean knownRoot) {
        if (!knownRoot) {
            rootsAssertionHandler.handle(new LocalizedException("node-cache-walk-only-roots"));
        }

    }

    protected NodeCache(@NotNull CacheKind cacheKind, @NotNull Path path) {
        // Starts as a mutable empty set so that walkTree can add to it before any update runs.
        this.knownIds = new HashSet<>();
        this.cacheKind = cacheKind;
        this.path = path;
        // Two caches opened on the same path get the same lock object, so their locked operations
        // exclude each other.
        this.lock = lockFor(path);
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        LOG.debug("Finalizing node cache " + DebugFlags.identityTag(this));
    }

    @NotNull
    public final QueryRunner createWriter(SubtreeWalker subtreeWalker) {
        // The lock is taken when the runner executes, not when it is created, and an IOException
        // from save is rethrown as GitException.
        QueryRunner result = (cb) -> {
            synchronized (this.lock) {
                try {
                    this.save(subtreeWalker, cb);
                } catch (IOException e) {
                    throw new GitException(e);
                }
            }

        };
        return result;
    }

    public void runLocked(ThrowingRunnable2 action) throws GitException {
        synchronized (this.lock) {
            action.run();
        }
    }

    public final Path getPath() {
        return this.path;
    }

    public final boolean checkStale() throws GitException {
        synchronized (this.lock) {
            try {
                return this.isStale();
            } catch (IOException e) {
                throw new GitException(e);
            }
        }
    }

    public final int getSizeLocked() {
        synchronized (this.lock) {
            return this.getSize();
        }
    }

    public final NodeIndexRange getGraphDataLocked() {
        synchronized (this.lock) {
            return this.getGraphData();
        }
    }

    public final UpdateCounts walkTree(@NotNull Collection<Sha1Digest> rootIds, @NotNull NodeProcessor processor, @NotNull SubtreeWalker subtreeWalker) throws GitException {
        synchronized (this.lock) {
            // Each node handed to the processor is recorded as known before the processor sees it,
            // so later assertCached calls accept it.
            return this.walkRoots(rootIds, (node, visitor) -> {
                this.knownIds.add(node.getId());
                return processor.process(node, visitor);
            }, subtreeWalker);
        }
    }

    public final UpdateStats update(@NotNull Collection<Sha1Digest> ignore, @NotNull RepositoryProvider2 repo, @NotNull CommitProgressListener progress) throws GitException {
        // Runs with a fresh cancellation flag of its own.
        return this.updateAndReport(ignore, repo, new BooleanFlag(), progress);
    }

    public final UpdateStats updateAndReport(@NotNull Collection<Sha1Digest> ignore, @NotNull RepositoryProvider2 repo, @NotNull BooleanFlag cancelled, @NotNull CommitProgressListener progress) throws GitException {
        if (LOG.isDebugEnabled()) {
            this.logInfo("Starting update");
        }

        synchronized (this.lock) {
            long start = System.currentTimeMillis();
            UpdateStats stats = this.updateNodes(ignore, repo, cancelled, progress, LOG.isDebugEnabled());
            // Replaces knownIds with a new union instead of adding to the old set in place.
            this.knownIds = CollectionUtils.union(new Collection[]{this.knownIds, stats.touchedIds});
            long end = System.currentTimeMillis();
            // New roots produce a timing line such as "Update for 2 new roots took 150ms: ..."
            // through logWarning; otherwise only a short debug note is written.
            if (stats.newRootCount > 0) {
                this.logWarning("Update for " + stats.newRootCount + " new roots took " + (end - start) + "ms: " + stats.getParsedCount() + " commits parsed, " + stats.getCommitCount() + " commits processed");
            } else {
                long checked = System.currentTimeMillis();
                LOG.debug("  ... everything up-to-date (took " + (checked - start) + "ms)");
            }

            return stats;
        }
    }

    protected final void logInfo(@NotNull String context) {
        LOG.debug(this.describe(context));
    }

    protected final void logWarning(@NotNull String context) {
        LOG.info(this.describe(context));
    }

    protected final void logDebug(@NotNull String context) {
        LOG.warn(this.describe(context));
    }

    protected final void logError(@Nullable String context, @NotNull Throwable ex) {
        LOG.error(this.describe(context), ex);
    }

    /**
     * For subclass code that must run inside one of the locked wrappers above.
     */
    protected final void assertLocked() {
        Assertions.assertTrue(Thread.holdsLock(this.lock));
    }

    protected final void assertCached(@NotNull Collection<Sha1Digest> ids) {
        for (Sha1Digest id : ids) {
            assertWalkOnlyRoots(this.knownIds.contains(id));
        }
    }

    @NotNull
    private String describe(@Nullable String info) {
        // E.g. path /repo, kind DB and context "Starting update" give "Node cache for /repo [db]:
        // Starting update".
        return "Node cache for " + this.path + " [" + this.cacheKind + "]" + (info != null ? ": " + info : "");
    }

    // One shared lock object per cache path
    private static Object lockFor(Path path) {
        synchronized (NodeCache.class) {
            return CACHES.computeIfAbsent(path, (x) -> {
                return new Object();
            });
        }
    }

    static {
        verifySizeLimit = null;
        rootsAssertionHandler = RootsAssertionHandler.THROWING;
    }
}
