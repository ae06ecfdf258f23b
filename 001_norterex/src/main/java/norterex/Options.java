package norterex;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The merged view of an index snapshot and a cached tree: every entry sorted in
 * {@link #ENTRY_ORDER}, and the directory tree over them. Built by {@link #create}, which reuses
 * the entries and directories of the previous view where nothing changed.
 */
public final class Options {

    /**
     * Orders index and tree entries by their raw key bytes, unsigned, as Git sorts them.
     */
    public static final Comparator<IndexItem> ENTRY_ORDER = (a, b) -> Arrays.compareUnsigned(a.fileDigest, b.fileDigest);

    public static final Comparator<FsPath> pathComparator = (a, b) -> FsPath.compare(a, b, false);

    // expensive checks of sort order and tree structure
    static final boolean checkSorted = DebugFlags.isExpensiveCheckEnabled();
    static final boolean verify = DebugFlags.isExpensiveCheckEnabled();

    public static final Options DEFAULT = new Options(new TreeDiffEntry[0], PathLookup.EMPTY, new CasePathNormalizer(false), false, new Context());

    final @NotNull TreeDiffEntry[] entries;
    final @NotNull PathLookup lookup;
    final @NotNull CasePathNormalizer normalizer;
    final boolean fullScan;
    private final @NotNull Context stats;

    Options(@NotNull TreeDiffEntry[] entries, @NotNull PathLookup lookup, @NotNull CasePathNormalizer normalizer, boolean fullScan, @NotNull Context stats) {
        this.entries = entries;
        this.lookup = lookup;
        this.normalizer = normalizer;
        this.fullScan = fullScan;
        this.stats = stats;
    }

    /**
     * @param ignoreCase whether paths differing only in case are the same (core.ignorecase)
     * @param fullScan   whether tree entries below a valid directory entry of the index are kept
     */
    @NotNull
    public static Options create(@NotNull IndexSnapshot index, @NotNull CachedTree tree, @NotNull Options old, boolean ignoreCase, boolean fullScan) {
        return new IndexMerger(ignoreCase, fullScan).merge(index, tree, old);
    }

    @Nullable
    public IndexTree findTree(@NotNull FsPath path) {
        return lookup.findByPath(path);
    }

    /**
     * True when paths differing only in case are the same path, so a lookup may find an entry
     * whose path is spelled differently.
     */
    public boolean supportsSubmodules() {
        return normalizer.caseInsensitive;
    }

    @NotNull
    public FsPath normalize(@NotNull FsPath path) {
        return normalizer.normalize(path);
    }

    @NotNull
    public String normalizeName(@NotNull String name) {
        return normalizer.normalizeName(name);
    }

    public void forEachEntry(@NotNull Consumer consumer) {
        for (TreeDiffEntry entry : entries) {
            consumer.accept(entry);
        }
    }

    @NotNull
    public Context getContext() {
        return stats;
    }
}
