/*
 * Factory methods for graph nodes, all going through one private constructor that passes straight
 * to CommitNode. Commit nodes carry an id and a non-negative position, named nodes carry a
 * ResetEntry instead of an id, and the copy methods rebuild a node from its getters. A null
 * @NotNull argument ends in reportNull, which throws IllegalArgumentException.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphNode
extends CommitNode {
    public static GraphNode create(@NotNull Sha1Digest id, int index, boolean visible, PushState push, @Nullable CommitSyncStatus sync, boolean isMergePoint, boolean isUncommitted) {
        if (id == null) {
            GraphNode.$$$reportNull$$$0(0);
        }
        // Negative positions, such as the -1 used by createNamed, are rejected for commit nodes.
        Assertions.assertTrue(index >= 0);
        return new GraphNode(id, index, null, visible, push, sync, isMergePoint, isUncommitted);
    }

    public static GraphNode createNamed(@NotNull String name, @NotNull ResetMode mode) {
        if (name == null) {
            GraphNode.$$$reportNull$$$0(1);
        }
        if (mode == null) {
            GraphNode.$$$reportNull$$$0(2);
        }
        // Named nodes have no id and position -1. They are visible and pushable, have no sync
        // status, and get their status reset by CommitNode after construction.
        GraphNode node = new GraphNode(null, -1, new ResetEntry(name, mode), true, PushState.pushable, null, false, false);
        CommitNode.resetStatus(node);
        return node;
    }

    public static GraphNode copyWithFlag(@NotNull GraphNode node, boolean visibilityFlag) {
        if (node == null) {
            GraphNode.$$$reportNull$$$0(3);
        }
        // Every field is taken from the source except visibility, which takes visibilityFlag.
        // CommitNode.copyStateFrom is then applied from the original as a second step.
        GraphNode copy = new GraphNode((Sha1Digest)node.getId(), node.getPosition(), node.getLabelSource(), visibilityFlag, node.getKind(), node.getMeta(), node.isSelectable(), node.isHead());
        CommitNode.copyStateFrom(copy, node);
        return copy;
    }

    public static GraphNode copy(@NotNull GraphNode node) {
        if (node == null) {
            GraphNode.$$$reportNull$$$0(4);
        }
        // Unlike copyWithFlag, this skips CommitNode.copyStateFrom, so only the constructor
        // arguments are carried over.
        return new GraphNode((Sha1Digest)node.getId(), node.getPosition(), node.getLabelSource(), node.isPrimary(), node.getKind(), node.getMeta(), node.isSelectable(), node.isHead());
    }

    public static void copyInto(GraphNode source, GraphNode destination, Map mapping) {
        CommitNode.copyInto(source, destination, mapping);
    }

    private GraphNode(@Nullable Sha1Digest id, int position, @Nullable ResetEntry entry, boolean visible, @NotNull PushState push, @Nullable CommitSyncStatus sync, boolean isMergePoint, boolean isUncommitted) {
        if (push == null) {
            GraphNode.$$$reportNull$$$0(5);
        }
        super(id, position, entry, visible, push, sync, isMergePoint, isUncommitted);
    }

    /**
     * Builds the message from an argument position chosen by the switch and always throws
     * IllegalArgumentException.
     */
    private static void $$$reportNull$$$0(int n) {
        Object[] arrobject = new Object[1];
        switch (n) {
            default: {
                arrobject[0] = "0";
                break;
            }
            case 2: {
                arrobject[0] = "1";
                break;
            }
            case 5: {
                arrobject[0] = "4";
            }
        }
        String string = String.format("Argument %s for @NotNull parameter must not be null", arrobject);
        throw new IllegalArgumentException(string);
    }
}
