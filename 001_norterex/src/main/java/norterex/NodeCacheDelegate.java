/*
 * Wraps a node cache and a subtree walker behind one object and forwards each call to one of them.
 * Parent counting and parent visits go to the walker. Fetching, querying, reading, locking and
 * root lookup go to the cache. Fetch requests are remembered in a set that persists across calls,
 * so nodes already requested are skipped.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class NodeCacheDelegate implements CommitParentProvider {
    private final NodeCache cache;
    private final SubtreeWalker store;
    /**
     * Every node passed to a fetch that has not failed so far; entries are removed again only when
     * the cache update throws.
     */
    private final Set pendingCollections = new HashSet<>();

    public NodeCacheDelegate(@NotNull final NodeCache cache, @NotNull final SubtreeWalker store) {
        this.cache = cache;
        this.store = store;
    }

    @Override
    public int countParents(@NotNull final CommitNode3 node) {
        return this.store.countParents(node);
    }

    @Override
    public void forEachParent(@NotNull final CommitNode3 node, @NotNull final ParentVisitor sink) throws GitException {
        this.store.forEachParent(node, sink);
    }

    @NotNull
    public NodeCache getCache() {
        return this.cache;
    }

    @NotNull
    public SubtreeWalker getStore() {
        return this.store;
    }

    public Path getCacheDir() {
        return this.cache.getPath();
    }

    public void fetch(@NotNull final Collection nodes, @NotNull final RepositoryProvider2 cmdRunner, @NotNull final CommitProgressListener progressListener) throws GitException {
        // nodes that were all requested before are not fetched again
        final Set added = new HashSet<>(nodes);
        // Only the nodes new to this call are kept, so a failure can roll back exactly these and
        // leave earlier requests marked. Example: pending {a}, nodes {a, b} gives added {b}.
        added.removeAll(this.pendingCollections);
        // addAll is false when nothing new was added, which also covers an empty collection, so no
        // update runs. Otherwise the update receives all the given nodes, not just the new ones.
        if (!this.pendingCollections.addAll(nodes)) {
            return;
        }
        boolean done = false;
        try {
            this.cache.update(nodes, cmdRunner, progressListener);
            done = true;
        } finally {
            // On an exception the new nodes are unmarked so a later fetch retries them. In the
            // example, pending goes from {a, b} back to {a}.
            if (!done) {
                this.pendingCollections.removeAll(added);
            }
        }
    }

    public UpdateStats query(@NotNull final Collection nodes, @NotNull final RepositoryProvider2 cmdRunner, @NotNull final BooleanFlag cancelFlag, @NotNull final CommitProgressListener progressListener) throws GitException {
        return this.cache.updateAndReport(nodes, cmdRunner, cancelFlag, progressListener);
    }

    public void submit(@NotNull final QueryTask walkCallback) throws GitException {
        // The query runs on a writer created just for this call.
        this.getSession().runQuery(walkCallback);
    }

    public void runExclusive(@NotNull final ThrowingRunnable2 runnable) throws GitException {
        this.cache.runLocked(runnable);
    }

    /**
     * Each call creates a new writer from the cache, so submit gets a new session every time.
     */
    @NotNull
    public QueryRunner getSession() {
        return this.cache.createWriter(this.store);
    }

    public UpdateCounts createReader(@NotNull final Collection nodes, @NotNull final NodeProcessor nodeProcessor) throws GitException {
        return this.cache.walkTree(nodes, nodeProcessor, this.store);
    }

    public NodeIndexRange getRoot() {
        return this.cache.getGraphDataLocked();
    }
}
