/*
 * Directory group node that gathers refs sharing a parent path below a remote or category node. It
 * sits one level deeper than its parent, which satisfies RefTreeNode's depth check, and it sorts
 * among its siblings by hierarchical path order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RefGroupNode
extends RefTreeNode {
    @NotNull
    public final FsPath group;

    public RefGroupNode(@NotNull FsPath group, @NotNull RefTreeNode parent) {
        if (group == null) {
            RefGroupNode.nullCheckFailed(0);
        }
        if (parent == null) {
            RefGroupNode.nullCheckFailed(1);
        }
        super(parent, parent.depth + 1, RefTree.groupKind);
        this.group = group;
    }

    @Override
    public String toString() {
        return "Group(" + String.valueOf(this.group) + ")";
    }

    private static void nullCheckFailed(int n) {
        String fmt = String.format("Argument %s for @NotNull parameter must not be null", n == 1 ? "1" : "0");
        throw new IllegalArgumentException(fmt);
    }

}
