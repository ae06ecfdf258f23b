/*
 * Relays a root node's change events to the owning tree's view updates and calls runPostUpdate
 * after each event.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TreeChangeRefresher implements TreeNodeChangeListener {
    final AbstractNodeTree owner;

    TreeChangeRefresher(AbstractNodeTree owner) {
        this.owner = owner;
    }

    @Override
    public void nodeInserted(@NotNull TreeNode node, int index) {
        // The insert index from TreeNode.insertChild is passed through unchanged.
        this.owner.insertNode(node, index);
        this.owner.runPostUpdate();
    }

    @Override
    public void nodeMoved(@NotNull TreeNode parent, @NotNull TreeNode child) {
        // Sent by TreeNode.removeChild with the old parent after the child is detached, which also
        // happens when insertChild re-parents a child.
        this.owner.removeNodeItem(parent, child);
        this.owner.runPostUpdate();
    }

    @Override
    public void nodeRemoved(@NotNull TreeNode node) {
        // TreeNode.fireChanged delivers its notifications through this method, and the node's item
        // is refreshed here rather than deleted.
        this.owner.refreshNode(node);
        this.owner.runPostUpdate();
    }
}
