/*
 * Stores directed links between commit nodes in a ValueCache and leaves storage to ParentList, so
 * one linked node is held directly and several are held in a list. Each key node maps to the nodes
 * added for it through addEdge. CommitWalker passes a parent as the key, so there the linked nodes
 * are children.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class ParentGraph {
    private final ValueCache graph;

    public ParentGraph(@NotNull final NodeIndexRange roots) {
        if (roots == null) throw new IllegalArgumentException("roots == null");
        graph = new ValueCache();
        graph.containsRange(roots);
    }

    /**
     * Links parent under child. There is no duplicate check, so linking the same pair twice stores
     * the node twice.
     */
    public void addEdge(@NotNull final CommitNode3 child, @NotNull final CommitNode3 parent) {
        if (child == null) throw new IllegalArgumentException("child == null");
        if (parent == null) throw new IllegalArgumentException("parent == null");
        ParentList.link(child, parent, graph);
    }

    /**
     * Removes one occurrence, matched by identity; the pair must currently be linked.
     */
    public void removeEdge(@NotNull final CommitNode3 child, @NotNull final CommitNode3 parent) {
        if (child == null) throw new IllegalArgumentException("child == null");
        if (parent == null) throw new IllegalArgumentException("parent == null");
        ParentList.unlink(child, parent, graph);
    }

    public void removeNode(@NotNull final CommitNode3 commitNode) {
        if (commitNode == null) throw new IllegalArgumentException("commitNode == null");
        graph.take(commitNode);
    }

    /**
     * Returns 0 for a node with no entry.
     */
    public int parentCount(@NotNull final CommitNode3 commitNode) {
        if (commitNode == null) throw new IllegalArgumentException("commitNode == null");
        return ParentList.countParents(commitNode, graph);
    }

    public void forEachParent(@NotNull final CommitNode3 commitNode, @NotNull final Consumer consumer) {
        if (commitNode == null) throw new IllegalArgumentException("commitNode == null");
        if (consumer == null) throw new IllegalArgumentException("consumer == null");
        ParentList.forEachParent(commitNode, graph, consumer);
    }
}
