/*
 * Base node of a mutable tree in which each node knows its parent and an ordered list of children.
 * Change listeners are registered on a parentless node, and every insert, removal or fireChanged
 * climbs to the root and notifies only the root's listeners. A view attached at the root therefore
 * hears about edits anywhere below it. Child lists are created on the first insert and dropped
 * back to null once they empty, and callers only receive read-only views of them. Static helpers
 * collect ancestor sets and order two root paths by sibling position.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeNode {
    @Nullable
    private TreeNode parent;
    @Nullable
    private List children;
    @Nullable
    private List listeners;

    @NotNull
    public static Set ancestorsOf(@NotNull Collection nodes) {
        HashSet result = new HashSet();
        Iterator iterator = nodes.iterator();

        while (iterator.hasNext()) {
            TreeNode node = (TreeNode) iterator.next();

            for (TreeNode current = node; current != null; current = current.getParent()) {
                result.add(current);
            }
        }

        return result;
    }

    /**
     * Orders paths as a pre-order walk would. A prefix sorts first; otherwise, at the first
     * position where the paths differ, the nodes are compared by their index under the shared
     * parent. Example: [A,B] against [A,B,D] reaches index 2 == size1 and returns -1. [A,C]
     * against [A,B], where A's children are [B,C], compares 1 with 0 for a positive result.
     */
    public static int comparePaths(@NotNull TreeRow path1, @NotNull TreeRow path2) {
        int size1 = path1.size();
        int size2 = path2.size();
        int index = 0;

        // Runs until both paths are exhausted, so equal paths fall through to 0.
        for (; index < size1 || index < size2; ++index) {
            if (index == size1) {
                return -1;
            }

            if (index == size2) {
                return 1;
            }

            TreeNode node1 = path1.nodeAt(index);
            TreeNode node2 = path2.nodeAt(index);
            if (node1 != node2) {
                // The assertions require the paths to start at the same root and to share the node
                // just before the first difference, so paths from different trees fail here.
                Assertions.check(index > 0);

                TreeNode commonParent = path1.nodeAt(index - 1);
                Assertions.check(commonParent == path2.nodeAt(index - 1));

                List siblings = commonParent.getChildren();
                int siblingIndex1 = siblings.indexOf(node1);
                int siblingIndex2 = siblings.indexOf(node2);

                Assertions.check(siblingIndex1 >= 0);

                Assertions.check(siblingIndex2 >= 0);

                return Comparators.compareInts(siblingIndex1, siblingIndex2);
            }
        }

        return 0;
    }

    protected TreeNode() {
    }

    @NotNull
    public final List getChildren() {
        if (this.children == null) {
            // Leaves get an empty immutable list, so callers can iterate without a null check.
            List empty = Collections.emptyList();
            return empty;
        } else {
            // A read-only view of the current list; after the last child is removed that list is
            // discarded, so an earlier view does not track later inserts.
            List unmodifiable = Collections.unmodifiableList(this.children);
            return unmodifiable;
        }
    }

    @NotNull
    public final TreeNode childAt(int index) {
        if (this.children == null) {
            // Asking a leaf for any child counts as a bug; on a node with children, an
            // out-of-range index fails in List.get instead.
            throw new BugException();
        } else {
            TreeNode child = (TreeNode) this.children.get(index);
            return child;
        }
    }

    public final int getChildCount() {
        return this.children == null ? 0 : this.children.size();
    }

    @NotNull
    public final List getAllDescendants() {
        // Always pre-order: for a root with children B and C, where D is under B, this yields [B,
        // D, C].
        return this.getDescendants(true);
    }

    public final int indexOfChild(@Nullable TreeNode child) {
        if (child == null) {
            return -1;
        } else {
            return this.children == null ? -1 : this.children.indexOf(child);
        }
    }

    @Nullable
    public final TreeNode getParent() {
        return this.parent;
    }

    // ancestors from the root down to the parent, excluding this node
    @NotNull
    public final List getPathFromRoot() {
        LinkedList path = new LinkedList();

        // A root yields an empty list; addFirst puts the topmost ancestor first.
        for (TreeNode ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
            path.addFirst(ancestor);
        }

        return path;
    }

    public final int getDepth() {
        // Counts ancestors, so a root has depth 0 and its children depth 1.
        int depth = 0;

        for (TreeNode ancestor = this.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            ++depth;
        }

        return depth;
    }

    @NotNull
    public final TreeRow getPath() {
        // Adds this node itself to the ancestor list, which getPathFromRoot leaves out.
        return new TreeRow(this.getPathFromRoot(), this);
    }

    void addListener(@NotNull TreeNodeChangeListener listener) {
        // Listeners are taken only on a parentless node, which matches the fire methods notifying
        // the root's list.
        Assertions.check(this.parent == null);

        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }

        this.listeners.add(listener);
    }

    void removeListener(@NotNull TreeNodeChangeListener listener) {
        Assertions.check(this.parent == null);

        if (this.listeners != null) {
            this.listeners.remove(listener);
            // An emptied list is dropped, so the fire methods skip iteration for a root without
            // listeners.
            if (this.listeners.isEmpty()) {
                this.listeners = null;
            }
        }

    }

    public final void addChild(@NotNull TreeNode child) {
        this.insertChild(this.getChildCount(), child);
    }

    public final void insertChild(int index, @NotNull TreeNode child) {
        TreeNode oldParent = child.parent;
        if (oldParent != null) {
            // This handles moving a child to the end of its own parent: removal shortens the list
            // by one, so the index is decremented to stay in range. Example: a parent with 3
            // children that re-adds its first child passes index 3, which becomes 2, the new end.
            if (oldParent == this && index == this.getChildCount()) {
                --index;
            }
            // The detach fires nodeMoved with the old parent before the insert event below, so
            // listeners see the removal first.
            oldParent.removeChild(child);
        }

        if (this.children == null) {
            this.children = new ArrayList();
        }

        // The parent is linked before the event fires, so listeners that inspect the child see its
        // new position.
        child.parent = this;
        // Valid indexes run from 0 to the current child count inclusive; List.add throws for any
        // other index.
        this.children.add(index, child);
        this.fireInserted(child, index);
    }

    protected final boolean removeChildAt(int index) {
        // childAt fails on a leaf and List.get on a bad index; otherwise the child is present and
        // removal returns true.
        return this.removeChild(this.childAt(index));
    }

    public final boolean removeChild(@Nullable TreeNode child) {
        if (this.children != null && child != null) {
            boolean removed = this.children.remove(child);
            if (removed) {
                child.parent = null;
                // An emptied list goes back to null, which keeps leaves on the null branch of
                // getChildren and getChildCount.
                if (this.children.isEmpty()) {
                    this.children = null;
                }

                // Fired after the detach, through this node's root, which the removed child no
                // longer reaches.
                this.fireMoved(this, child);
            }

            return removed;
        } else {
            return false;
        }
    }

    public final void fireChanged() {
        TreeNode root = this.getRoot();
        if (root.listeners != null) {
            List rootListeners = root.listeners;
            Iterator iterator = rootListeners.iterator();

            while (iterator.hasNext()) {
                TreeNodeChangeListener listener = (TreeNodeChangeListener) iterator.next();
                // Change notifications travel through the listeners' nodeRemoved method with this
                // node as the argument; nothing is removed here.
                listener.nodeRemoved(this);
            }
        }
    }

    @NotNull
    public final TreeNode getRoot() {
        // Recursive climb whose depth equals the node's depth.
        TreeNode root = this.parent != null ? this.parent.getRoot() : this;
        return root;
    }

    /**
     * Strict: a node is not its own ancestor, and a root has none.
     */
    public boolean hasAncestor(@NotNull TreeNode node) {
        for (TreeNode ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
            if (ancestor == node) {
                return true;
            }
        }

        return false;
    }

    // depthFirst: pre-order traversal, otherwise breadth-first
    @NotNull
    private List getDescendants(boolean depthFirst) {
        if (this.children == null) {
            // A leaf gets a new, empty, mutable list rather than a shared one.
            return new ArrayList(0);
        } else {
            ArrayList result = new ArrayList();
            if (depthFirst) {
                this.collectDescendants(this, result);
            } else {
                // Breadth-first walk that uses result as its own queue: index -1 stands for this
                // node, and each later index reads a node already appended. Example: a root with
                // children B and C, where D is under B, gives [B, C, D], and the loop stops when
                // the index reaches the size.
                int index = -1;

                while (index < result.size()) {
                    TreeNode node = index >= 0 ? (TreeNode) result.get(index) : this;
                    result.addAll(node.getChildren());
                    ++index;
                }
            }

            return result;
        }
    }

    /**
     * Recursion depth grows with the height of the tree.
     */
    private void collectDescendants(@NotNull TreeNode node, @NotNull Collection target) {
        List nodeChildren = node.getChildren();
        Iterator iterator = nodeChildren.iterator();

        while (iterator.hasNext()) {
            TreeNode child = (TreeNode) iterator.next();
            target.add(child);
            this.collectDescendants(child, target);
        }

    }

    private void fireInserted(@NotNull TreeNode child, int index) {
        // Always notifies the root's listeners, so an insert anywhere reaches the view attached at
        // the root, while a detached subtree notifies its own top node.
        TreeNode root = this.getRoot();
        if (root.listeners != null) {
            List rootListeners = root.listeners;
            Iterator iterator = rootListeners.iterator();

            while (iterator.hasNext()) {
                TreeNodeChangeListener listener = (TreeNodeChangeListener) iterator.next();
                listener.nodeInserted(child, index);
            }
        }

    }

    private void fireMoved(@NotNull TreeNode parent, @NotNull TreeNode child) {
        TreeNode root = this.getRoot();
        if (root.listeners != null) {
            List rootListeners = root.listeners;
            Iterator iterator = rootListeners.iterator();

            while (iterator.hasNext()) {
                TreeNodeChangeListener listener = (TreeNodeChangeListener) iterator.next();
                listener.nodeMoved(parent, child);
            }
        }

    }
}
