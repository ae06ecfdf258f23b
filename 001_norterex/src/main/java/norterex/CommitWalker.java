/*
 * Hands the commits reachable from the leaves to a NodeProcessor, so that each child met in the
 * walk is processed before its parents, with later commit times favoured. Two queues share the
 * frontier. templateQueue expands nodes by descending generation and records each parent-to-child
 * link in edges. toVisitByTime picks the next commit by latest time. Once every node at or above
 * that commit's generation has been expanded, its pending children are all known; they are sorted
 * topologically and processed as one batch. Walking ends when the processor returns false or the
 * time queue is empty.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

// Walks the commits reachable from the given leaves and hands them to the processor until it returns false.
class CommitWalker {
    private static final boolean debugChecks = DebugFlags.isExpensiveCheckEnabled();

    // Orders by descending generation number, then by id
    private static final Comparator<CommitNode3> genOrder = (a, b) -> {
        // Negated so that higher generations come first. Nodes that tie on id must be the same
        // object, or the TreeSet would drop one.
        final var cmpGen = -Integer.compare(a.getGeneration(), b.getGeneration());
        if (cmpGen != 0) {
            return cmpGen;
        }
        final var cmpId = a.getId().compareTo(b.getId());
        Assertions.assertTrue(cmpId != 0 || (a == b));
        return cmpId;
    };
    // Orders by descending commit time, then by id
    private static final Comparator<CommitNode3> dateOrder = (a, b) -> {
        // Negated so that the latest commit time is polled first.
        final var cmpDate = -Long.compare(a.getCommitTime(), b.getCommitTime());
        if (cmpDate != 0) {
            return cmpDate;
        }
        return a.getId().compareTo(b.getId());
    };

    /**
     * The whole walk runs here during creation; the returned object only exposes the batch and
     * visit counters.
     */
    public static CommitWalker create(
        @NotNull final Collection leaves,
        @NotNull final CommitParentProvider graph,
        @NotNull final NodeIndexRange root,
        @NotNull final NodeProcessor processor
    ) throws GitException {
        if (leaves == null) throw new IllegalArgumentException("leaves == null");
        if (graph == null) throw new IllegalArgumentException("graph == null");
        if (root == null) throw new IllegalArgumentException("root == null");
        if (processor == null) throw new IllegalArgumentException("processor == null");
        final var result = new CommitWalker(graph, root);
        result.run(leaves, processor);
        return result;
    }

    /**
     * edges is filled by addEdge(parent, node), so each key is a parent commit and its linked
     * nodes are that commit's children that have not been processed yet.
     */
    private final ParentGraph edges;
    private final Set visited;

    @NotNull
    private final CommitParentProvider graph;

    /**
     * batchCount counts topologically sorted batches; visitCount counts the nodes expanded from
     * templateQueue.
     */
    private int batchCount;
    private int visitCount;

    private CommitWalker(@NotNull final CommitParentProvider graph, @NotNull final NodeIndexRange root) {
        if (graph == null) throw new IllegalArgumentException("graph == null");
        if (root == null) throw new IllegalArgumentException("root == null");
        this.graph = graph;
        edges = new ParentGraph(root);
        // visited exists only when expensive checks are enabled.
        visited = debugChecks ? new HashSet() : null;
    }

    public int getBatchCount() {
        return batchCount;
    }

    public int getVisitCount() {
        return visitCount;
    }

    private void run(final Collection initialLeaves, final NodeProcessor nodeProcessor) throws GitException {
        final var toVisitByTime = new TreeSet<CommitNode3>(dateOrder);
        final var templateQueue = new TreeSet<CommitNode3>(genOrder);

        // Copying into a HashSet drops duplicate leaves, so each leaf enters both queues once and
        // the assertion in markVisited holds.
        for (final CommitNode3 leaf : new HashSet<CommitNode3>(initialLeaves)) {
            templateQueue.add(leaf);
            toVisitByTime.add(leaf);
            markVisited(leaf);
        }

        // Despite its name, this stays true until the processor returns false, and that ends the
        // outer loop.
        var firstIteration = true;

        while (firstIteration && toVisitByTime.size() > 0) {
            final var rootVisit = Assertions.requireNotNull(toVisitByTime.pollFirst());

            // Expands every queued node whose generation is at least rootVisit's. A parent's
            // generation is asserted to be lower than its child's, so every child of rootVisit is
            // expanded first and has linked itself to rootVisit before the check below. For
            // example, with leaves A (gen 5, time 100) and B (gen 3, time 200), B is polled first
            // by time, but both A and B are expanded before B is judged.
            while (templateQueue.size() > 0 && templateQueue.first().getGeneration() >= rootVisit.getGeneration()) {
                final var node = Assertions.requireNotNull(templateQueue.pollFirst());
                ++visitCount;
                graph.forEachParent(node, (parent, parentIndex, parentCount) -> {
                    Assertions.assertTrueLazyDetail(!parent.isMissing(), () -> "!parent.isMissing().2", () -> "node=(" + node.toString() + ");parent=(" + String.valueOf(parent) + ");parentIndex=" + parentIndex + ";parentCount=" + parentCount);
                    Assertions.assertTrueStrict(parent.getGeneration() < node.getGeneration(), "parent.getGenNumber() < node.getGenNumber()");
                    // A parent enters the time queue only when it is new to templateQueue, so a
                    // commit reached through several children is queued once.
                    if (templateQueue.add(parent)) {
                        Assertions.assertTrueStrict(toVisitByTime.add(parent), "timeQueue.add(parent)");
                        markVisited(parent);
                    }
                    edges.addEdge(parent, node);
                    return true;
                });
            }

            // Before a node is processed, its link under each of its parents is removed, which
            // lowers those parents' pending-child counts.
            final CommitWalkCallback callProcessor = (node) -> {
                graph.forEachParent(node, (parent, parentIndex, parentCount) -> {
                    Assertions.assertTrue(!parent.isMissing());
                    edges.removeEdge(parent, node);
                    return true;
                });
                return nodeProcessor.process(node, graph);
            };

            // With no pending children, rootVisit is processed on its own without sorting.
            if (edges.parentCount(rootVisit) == 0) {
                firstIteration = callProcessor.process(rootVisit);
            } else {
                // Otherwise rootVisit and all its pending descendants are gathered and ordered so
                // that each child comes before its parents. rootVisit itself is part of the batch.
                final var sorted = topoSort(collectAncestors(rootVisit));
                for (var i = 0; i < sorted.size() && firstIteration; ++i) {
                    final var node = (CommitNode3) sorted.get(i);
                    firstIteration = callProcessor.process(node);
                    // Processed batch members are removed from the time queue so they are not
                    // polled again later.
                    toVisitByTime.remove(node);
                }
                ++batchCount;
            }
        }
    }

    /**
     * Despite its name, this follows edges from a node to its linked children, breadth-first, and
     * collects first plus every node reachable that way, each once.
     */
    private Set collectAncestors(@NotNull final CommitNode3 first) {
        if (first == null) throw new IllegalArgumentException("first == null");
        final var result = new HashSet();
        result.add(first);
        final var queue = new LinkedList();
        queue.add(first);
        while (queue.size() > 0) {
            final var node = (CommitNode3) queue.removeFirst();
            edges.forEachParent(node, parent -> {
                if (result.add(parent)) {
                    queue.add(parent);
                }
            });
        }
        return result;
    }

    private List topoSort(@NotNull final Set nodes) throws GitException {
        if (nodes == null) throw new IllegalArgumentException("nodes == null");
        // Nodes whose count has dropped to zero are candidates; the one with the latest commit time is emitted next.
        // Emitting a node decrements the counts of its parents.
        final var remainingParents = new HashMap();
        final var order = new ArrayList();
        // A node's count is the number of pending children linked to it in edges; nodes with none
        // start as candidates.
        for (final var commit : (Set<CommitNode3>) nodes) {
            final var position = edges.parentCount(commit);
            remainingParents.put(commit, position);
            if (position == 0) {
                order.add(commit);
            }
        }
        order.sort(dateOrder);
        final var result = new ArrayList();
        while (!order.isEmpty()) {
            CommitNode3 latestChild = null;
            // This picks the latest commit time; on ties the earlier entry in order wins. Each step
            // scans all candidates, so n nodes cost O(n²).
            for (final var child : (List<CommitNode3>) order) {
                if (latestChild == null || child.getCommitTime() > latestChild.getCommitTime()) {
                    latestChild = child;
                }
            }
            result.add(latestChild);
            order.remove(latestChild);
            graph.forEachParent(latestChild, (parent, parentIndex, parentCount) -> {
                Assertions.assertTrue(!parent.isMissing());
                // compute yields null for parents outside the set, so those are never emitted. A
                // parent with two pending children in the batch reaches 0 only after both children
                // have been emitted.
                final var newRemainingParents = (Integer) remainingParents.compute(parent, (BiFunction<CommitNode3, Integer, Integer>) (a, b) -> (b != null) ? Integer.valueOf(b - 1) : null);
                if (newRemainingParents != null && newRemainingParents == 0) {
                    order.add(parent);
                }
                return true;
            });
        }
        // Every node in the set must be emitted; a count that never reaches zero would make this
        // fail.
        Assertions.assertTrue(result.size() == nodes.size());
        return result;
    }

    /**
     * Does nothing unless expensive checks are on; then marking a node twice fails the assertion.
     */
    private void markVisited(@NotNull final CommitNode3 node) {
        if (node == null) throw new IllegalArgumentException("node == null");
        if (visited == null) {
            return;
        }
        Assertions.assertTrue(visited.add(node));
    }
}
