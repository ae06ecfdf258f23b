/*
 * Breadth-first iterator over a node and everything below it, which uses a list as a first-in,
 * first-out queue seeded with the root.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TreeNodeIterator implements Iterator {
    private final List queue;

    public TreeNodeIterator(@NotNull TreeNode root) {
        this.queue = new ArrayList();
        this.queue.add(root);
    }

    @Override
    public boolean hasNext() {
        return this.queue.size() > 0;
    }

    public TreeNode nextNode() {
        // removeFirst throws NoSuchElementException on an empty queue, so hasNext must be checked
        // first; each visited node appends its children at the tail.
        TreeNode node = (TreeNode) this.queue.removeFirst();
        this.queue.addAll(node.getChildren());
        return node;
    }

    @Override
    public void remove() {
        // The traversal cannot be changed through the iterator; calling remove always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
        return this.nextNode();
    }
}
