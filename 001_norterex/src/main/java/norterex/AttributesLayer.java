/*
 * Pairs one attributes source with the directory it applies to. It also keeps two lazily filtered
 * views of that content: one filtered by the index loader's filters and one by the tree loader's
 * tree filters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AttributesLayer {
    final FsPath path;
    final CachedContent indexContent;
    final CachedContent treeContent;
    @NotNull
    final ContentSource source;

    protected AttributesLayer(@NotNull ContentSource source, @NotNull FsPath path, boolean useCache, @NotNull AttributeLoader indexStore, @NotNull AttributeLoader treeStore) {
        this.source = source;
        this.path = path;
        this.indexContent = new CachedContent(source, useCache, indexStore.getFilters());
        this.treeContent = new CachedContent(source, useCache, treeStore.getTreeFilters());
    }
}
