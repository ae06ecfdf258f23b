/*
 * Callback pair notified with a tree node that was added or removed.
 */
package norterex;

public interface NodeEventListener {
    void nodeAdded(TreeNode node);

    void nodeRemoved(TreeNode node);
}
