package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content of a file at a tree, a commit or the index, read through the cat filter each time
 * it is consumed. It notes whether the LFS filter produced the content.
 */
public final class CompareContent implements ContentStreamSource {
    @NotNull
    private final GitCatFilter catFilter;
    @NotNull
    private final FsPath path;
    @NotNull
    private final TreeRef treeRef;
    /**
     * Set for a submodule entry when its commit is shown as text.
     */
    @Nullable
    private final DateFormat dateFormat;
    private final boolean smudge;
    /**
     * Set by {@link FilterConsumerWrapper} when the content went through the LFS filter.
     */
    boolean lfs;

    /**
     * Returns null when the tree has no file or submodule at the path. A submodule shows its
     * commit as text when a date format is given, otherwise its commit id.
     */
    public static @Nullable CompareContent forEntry(
        @NotNull GitCatFilter catFilter, @NotNull FsPath path, @NotNull TreeRef treeRef, @Nullable DateFormat df, boolean applyFilters
    ) throws GitException {
        final EntryKind kind = catFilter.getStatus(path, treeRef);
        if (kind == null || kind == EntryKind.DIRECTORY) {
            return null;
        }
        return new CompareContent(catFilter, path, treeRef, kind == EntryKind.SUBMODULE ? df : null, applyFilters);
    }

    /**
     * The content of the path in the index.
     */
    public static @Nullable ContentStreamSource createContent(
        @NotNull FsPath path, @Nullable DateFormat df, @NotNull GitCatFilter catFilter, boolean applyFilters
    ) throws GitException {
        return forEntry(catFilter, path, TreeRef.INDEX, df, applyFilters);
    }

    private CompareContent(@NotNull GitCatFilter catFilter, @NotNull FsPath path, @NotNull TreeRef treeRef, @Nullable DateFormat dateFormat, boolean smudge) {
        this.catFilter = catFilter;
        this.path = path;
        this.treeRef = treeRef;
        this.dateFormat = dateFormat;
        this.smudge = smudge;
    }

    @Override
    public @Nullable Object apply(@NotNull StreamReadCallback consumer) throws GitException {
        if (dateFormat != null) {
            // A submodule whose commit is not available falls back to its commit id.
            final Commit2 commit = (Commit2) catFilter.getMergeInfo(path, treeRef).first;
            if (commit != null) {
                return ContentStreamSource.adapt(InputStreamSource.fromOpener(CompareSideInput.buildCommitText(commit, dateFormat))).apply(consumer);
            }
        }
        return catFilter.readContent(path, treeRef, smudge, new FilterConsumerWrapper(this, consumer));
    }

    /**
     * Whether the content, as last read, came through the LFS filter.
     */
    public boolean isCached() {
        return lfs;
    }

    @NotNull
    public TreeRef getTreeRef() {
        return treeRef;
    }
}
