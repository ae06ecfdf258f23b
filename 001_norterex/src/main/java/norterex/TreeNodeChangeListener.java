/*
 * Receives a root's structural events: inserts with their index, detaches with the old parent, and
 * changed nodes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface TreeNodeChangeListener {
    void nodeInserted(@NotNull TreeNode node, int index);

    void nodeMoved(@NotNull TreeNode parent, @NotNull TreeNode child);

    void nodeRemoved(@NotNull TreeNode node);
}
