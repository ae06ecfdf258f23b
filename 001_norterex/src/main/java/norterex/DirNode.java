/*
 * Directory node of the merged index tree. It holds children, which are file entries or nested
 * directory nodes, plus the entries that describe the directory itself. visitName finds children
 * by name with a binary search over the new-side names. visit hands a subdirectory and the file
 * entry that shares its old id to the visitor in one call.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DirNode extends PathPair2 implements IndexTree {
    /**
     * Must be sorted by new-side name for the binary search in visitName; a directory may be
     * followed directly by the TreeDiffEntry with the same oldId.
     */
    final @NotNull PathPair2[] children;
    final @NotNull List<FsPath> names;
    final @NotNull List entries;
    final boolean modified;
    final boolean hasChanges;
    final boolean complete;

    public DirNode( @NotNull FsPath oldId
            , @NotNull FsPath newId
            , @NotNull PathPair2[] children
            , @NotNull List<FsPath> names
            , @NotNull List entries
            , boolean modified
            , boolean hasChanges
            , boolean complete
    ) {
        super(oldId, newId);
        // A node must hold a child or an entry unless it is the root.
        Assertions.assertTrue(children.length >= 1 || oldId.isRoot() || entries.size() >= 1);
        this.children = children;
        this.names = names;
        this.entries = entries;
        this.modified = modified;
        this.hasChanges = hasChanges;
        this.complete = complete;
    }

    @Override
    public @NotNull FsPath getTreeId() {
        return newId;
    }

    @Override
    public @NotNull List<FsPath> getChildren() {
        return List.copyOf(names);
    }

    @Override
    public void visitName(@NotNull String name, @NotNull IndexTreeVisitor visitor) {
        // Any matching index may come back, so the loop below walks back to the first child with
        // this name.
        int index = BinarySearcher.binarySearch(children, pathPair2 -> ((PathPair2) pathPair2).newId.getName().compareTo(name));
        if (index < 0)
            return;
        int first = index;
        while (first > 0 && children[first-1].newId.getName().equals(name)) {
            first--;
        }
        int i = first;
        // Visits the run of consecutive children with this name, each passed as a file entry or a
        // directory node according to its type.
        while (i < children.length && (i == first || i == index || children[i].newId.getName().equals(name))) {
            PathPair2 node = children[i++];
            visitor.accept(node instanceof TreeDiffEntry ? (TreeDiffEntry)node : null, node instanceof DirNode ? (DirNode) node : null);
        }
    }

    @Override
    public void visit(@NotNull IndexTreeVisitor visitor) {
        for ( int i = 0; i < children.length; i++) {
            PathPair2 node = children[i];
            if (node instanceof TreeDiffEntry)
                if (!visitor.accept((TreeDiffEntry)node, null))
                    break;
                else ; // continue
            else if (node instanceof DirNode) {
                DirNode dir = (DirNode) node;
                TreeDiffEntry diff = null;
                PathPair2 next;
                // Example: children [dir x, file x] with equal oldId arrive as one accept(file,
                // dir) call, and i skips over the file.
                if (i < children.length - 1 && ((next = children[i + 1]).oldId.equals(dir.oldId))) {
                    Assertions.assertTrue(next instanceof TreeDiffEntry);
                    diff = (TreeDiffEntry)next;
                    i++;
                }
                if (!visitor.accept(diff, dir))
                    break;
            }
            else throw new BugException();
        }
    }

    @Override
    public @Nullable IndexEntryView getInfo() {
        // The directory's own index entry comes from its first entry, or is null when there are
        // none.
        return entries.size() >= 1 ? ((TreeDiffEntry) entries.getFirst()).dirCacheEntry : null;
    }

    @Override
    public boolean isChanged() {
        return modified;
    }

    @Override
    public boolean isFull() {
        return hasChanges && complete;
    }
}
