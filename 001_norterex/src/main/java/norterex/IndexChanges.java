/*
 * Combines an index snapshot with the CachedTree it was taken against and three flags. diff merges
 * the entry iterators of two snapshots to list paths found on one side only or whose entries
 * differ. changesSince walks the trees of two commits to list the paths that changed between the
 * cached tree's parent and a given commit.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IndexChanges {

    private static final Logger2 log = Log.getLogger("norterex.index.snapshot");
    /**
     * The ordering assertions in diff run only when expensive checks are enabled, because each one
     * compares relative-path strings.
     */
    private static final boolean assertions = DebugFlags.isExpensiveCheckEnabled();

    @NotNull
    private final IndexSnapshot index;
    @NotNull
    private final CachedTree cachedTree;
    @NotNull
    private final Options repository;
    private final boolean skipWorktree;
    private final boolean sparse;
    private final boolean fastPath;

    IndexChanges(@NotNull IndexSnapshot index, @NotNull CachedTree cachedTree, @NotNull Options repository, boolean skipWorktree, boolean sparse, boolean fastPath) {
        this.index = index;
        this.cachedTree = cachedTree;
        this.repository = repository;
        this.skipWorktree = skipWorktree;
        this.sparse = sparse;
        this.fastPath = fastPath;
    }

    @NotNull
    public Options getRepository() {
        return repository;
    }

    /**
     * Returns the paths of entries that differ between the two index snapshots, in iteration order.
     *
     * @param y another index
     * @return list of paths of differing entries
     */
    public List diff(@NotNull IndexChanges y) {
        // This is a merge join: both iterators must yield entries sorted by relative-path string,
        // or paths would be reported wrongly.
        EntryIterator it1 = this.index.getIndexData();
        EntryIterator it2 = y.index.getIndexData();
        List list = new ArrayList<>();
        FsPath lastPath = null;
        FsPath lastOtherPath = null;
        for (; ; ) {
            IndexEntryNode n = (IndexEntryNode) it1.peek();
            IndexEntryNode n1 = (IndexEntryNode) it2.peek();
            // The loop stops as soon as either side runs out; the two loops below then add
            // whatever is left on the other side.
            if (n == null || n1 == null) {
                break;
            }
            FsPath path1 = n.getPath();
            FsPath path2 = n1.getPath();
            if (assertions) {
                Assertions.assertTrue(lastPath == null || lastPath.toRelativeString().compareTo(path1.toRelativeString()) <= 0);
                Assertions.assertTrue(lastOtherPath == null || lastOtherPath.toRelativeString().compareTo(path2.toRelativeString()) <= 0);
                lastPath = path1;
                lastOtherPath = path2;
            }
            if (!Objects.equals(path1, path2)) {
                // Both sides are sorted, so the smaller path cannot appear later on the other
                // side; it is reported and only that side moves on. For example, with a, c here
                // and b, c in y, the result is a, then b, and c is reported only if its entries do
                // not match.
                if (path1.toRelativeString().compareTo(path2.toRelativeString()) < 0) {
                    // path1 does not exist in y
                    list.add(path1);
                    it1.next();
                } else {
                    // path2 does not exist in this
                    list.add(path2);
                    it2.next();
                }
            } else {
                // When both sides have the same path, it is reported only if the entries do not
                // match, and both iterators move on.
                if (!n.matches(n1)) {
                    list.add(path1);
                }
                it1.next();
                it2.next();
            }
        }
        while (it1.hasNext()) {
            // path1 does not exist in y
            list.add(((IndexEntryNode) it1.next()).getPath());
        }
        while (it2.hasNext()) {
            // path2 does not exist in this
            list.add(((IndexEntryNode) it2.next()).getPath());
        }
        return list;
    }

    public List changesSince(@Nullable Sha1Digest since, @NotNull GitRepository repo)
            throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {
        Sha1Digest parentId = cachedTree.getParentId();
        // The same commit on both sides, including both null, means nothing changed, so the tree
        // walk is skipped.
        if (Objects.equals(parentId, since)) {
            return new ArrayList<>();
        }
        CommitData sinceCommit = since != null ? repo.tryReadCommit(since) : null;
        CommitData parentCommit = parentId != null ? repo.tryReadCommit(parentId) : null;
        // If neither commit can be read, nothing can be compared, so a warning is logged and an
        // empty list is returned.
        if (sinceCommit == null && parentCommit == null) {
            log.warn("Obsolete Index snapshots for " + repo.requireWorkTree());
            return new ArrayList<>();
        }
        // Slot 0 holds the tree of since and slot 1 the tree of the parent; a commit that could
        // not be read contributes null.
        TreeWalk walk = repo.newObjectIterator(true, new Sha1Digest[]{
                sinceCommit != null ? sinceCommit.getTree() : null,
                parentCommit != null ? parentCommit.getTree() : null});
        List list = new ArrayList<>();
        PathDecoderImpl decoder = new PathDecoderImpl();
        // Each step of the walk adds one path, resolved through a single decoder that is reused
        // across steps.
        while (walk.next()) {
            list.add(walk.resolvePath(decoder));
        }
        return list;
    }

    @NotNull
    public IndexSnapshot getIndex() {
        return index;
    }

    @NotNull
    public CachedTree getCachedTree() {
        return cachedTree;
    }

    public boolean isSkipWorktree() {
        return skipWorktree;
    }

    public boolean isSparse() {
        return sparse;
    }

    public boolean isFastPath() {
        return fastPath;
    }
}
