/*
 * Tree node for one configured remote, ordered by its kind after local branches and before tags.
 * Its depth is fixed at 0, which passes RefTreeNode's depth check only under a parent of lower
 * depth, such as the root at -1.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RemoteNode
extends RefTreeNode {
    @NotNull
    public final Remote remote;

    public RemoteNode(@NotNull Remote remote, @NotNull RefTreeNode parent) {
        if (remote == null) {
            RemoteNode.nullCheckFailed(0);
        }
        if (parent == null) {
            RemoteNode.nullCheckFailed(1);
        }
        super(parent, 0, RefTree.remoteKind);
        this.remote = remote;
    }

    @Override
    public String toString() {
        return "Remote(" + this.remote.toText() + ")";
    }

    private static void nullCheckFailed(int n) {
        String fmt = String.format("Argument %s for @NotNull parameter must not be null", n == 1 ? "1" : "0");
        throw new IllegalArgumentException(fmt);
    }

}
