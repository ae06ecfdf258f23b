/*
 * Holds the entry state loaded from one git tree, along with the parent id and load statistics.
 * load has three outcomes. With no tree id it returns an empty state. When the tree id is
 * unchanged and force is off, it returns the previous object as is. Otherwise it walks the tree
 * through a CacheEntryLoader into an IndexBuilder seeded with the previous state, so entries that
 * did not change are reused.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CachedTree {

    @Nullable
    private final Sha1Digest parentId;
    private final Sha1Digest treeId;
    private final EntryIndex treeState;
    @NotNull
    private final LoadStats loadStats;

    public static CachedTree load(@Nullable Sha1Digest parentId, @Nullable Sha1Digest treeId,
                                  @NotNull GitRepository repo, @Nullable CachedTree previous,
                                  boolean force, @NotNull Defaults monitor) throws GitException {
        // A null tree still records parentId, so changesSince can compare commits even when the
        // state is empty.
        if (treeId == null) {
            return new CachedTree(EntryIndex.empty(), parentId, null, new LoadStats());
        }
        if (!force && previous != null && Objects.equals(treeId, previous.treeId)) {
            return previous;
        }
        // Seeding with the previous state lets CacheEntryLoader hand back existing entries whose
        // sha1 and mode match, instead of allocating new ones.
        IndexBuilder cache = new IndexBuilder(
                previous != null ? previous.treeState : null,
                (o, n) -> false);
        LoadStats stats = new LoadStats();
        long start = System.currentTimeMillis();
        repo.newObjectStream(treeId).walk(new CacheEntryLoader(monitor, cache, stats));
        // The timing covers only the walk; the build() call that follows is not counted.
        stats.elapsedMillis = System.currentTimeMillis() - start;
        return new CachedTree(cache.build(), parentId, treeId, stats);
    }

    private CachedTree(@NotNull EntryIndex treeState, @Nullable Sha1Digest parentId,
                       @Nullable Sha1Digest treeId, @NotNull LoadStats loadStats) {
        this.parentId = parentId;
        this.treeId = treeId;
        this.treeState = treeState;
        this.loadStats = loadStats;
    }

    @Nullable
    public Sha1Digest getParentId() {
        return parentId;
    }

    public EntryIterator getTreeState() {
        return treeState.getEntries();
    }

    @NotNull
    public LoadStats getLoadStats() {
        return loadStats;
    }
}
