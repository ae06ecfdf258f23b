/*
 * Tree leaf for a single ref, holding the ref item and the short name to display. Its depth is
 * chosen by the caller and not derived from the parent: 0 in the flat list, and in the tree either
 * one below its parent or one below the deepest group, so that all leaves line up.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RefLeafNode
extends RefTreeNode {
    @NotNull
    public final ReferenceItem ref;
    @NotNull
    public final FsPath shortName;

    public RefLeafNode(@NotNull ReferenceItem ref, @NotNull FsPath shortName, int depth, @NotNull RefTreeNode parent) {
        if (ref == null) {
            RefLeafNode.nullCheckFailed(0);
        }
        if (shortName == null) {
            RefLeafNode.nullCheckFailed(1);
        }
        if (parent == null) {
            RefLeafNode.nullCheckFailed(2);
        }
        super(parent, depth, RefTree.refKind);
        this.ref = ref;
        this.shortName = shortName;
    }

    @Override
    public String toString() {
        return "Ref(" + String.valueOf(this.ref.getRef()) + ")";
    }

    private static void nullCheckFailed(int n) {
        String fmt = String.format("Argument %s for @NotNull parameter must not be null", n == 1 ? "1" : n == 2 ? "3" : "0");
        throw new IllegalArgumentException(fmt);
    }

}
