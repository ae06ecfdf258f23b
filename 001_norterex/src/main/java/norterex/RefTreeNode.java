/*
 * Base of the ref display tree: each node adds itself to its parent's child list when constructed,
 * so creating a node also attaches it. Depth must strictly increase from parent to child. Children
 * are exposed through a read-only view of the internal list, and sortChildren reorders that list
 * in place, which the view then reflects.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract sealed class RefTreeNode permits RemoteNode, RefGroupNode, RefLeafNode, NamedGroupNode, RootNode {
    @Nullable
    public final RefTreeNode parent;
    public final int depth;
    public final List children;
    /**
     * Small integer category used as the last-resort sort key among siblings.
     */
    final int kind;
    private final List mutableChildren;

    protected RefTreeNode(@Nullable RefTreeNode parent, int depth, int kind) {
        Assertions.check(parent == null || parent.depth < depth);
        this.parent = parent;
        this.depth = depth;
        this.kind = kind;
        this.mutableChildren = new ArrayList();
        this.children = Collections.unmodifiableList(this.mutableChildren);
        if (parent != null) {
            parent.mutableChildren.add(this);
        }
    }

    final void sortChildren(@NotNull Comparator comparator) {
        if (comparator == null) {
            RefTreeNode.nullCheckFailed(0);
        }
        this.mutableChildren.sort(comparator);
    }

    private static void nullCheckFailed(int n) {
        String fmt = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(fmt);
    }

}
