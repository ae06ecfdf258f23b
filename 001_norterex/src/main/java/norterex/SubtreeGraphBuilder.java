/*
 * Receives nodes one at a time from a layout pass, reduces them to a graph of modified nodes only,
 * and turns that graph into SubtreeGraphRow objects. addNode links each node to the
 * not-yet-visited nodes in its list through upstream and downstream. A modified node is then wired
 * into the successors of its downstream nodes, while an unmodified node is spliced out, joining
 * its upstream to its downstream and handing its marked commits up. Modified nodes wait in a FIFO
 * queue until their upstream is empty, and build sorts the finished ones newest first while
 * keeping every node ahead of its successors.
 */
package norterex;

import static norterex.Assertions.assertTrue;
import static norterex.Assertions.requireNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

final class SubtreeGraphBuilder implements Converter, GraphNodeSink<BuildNode> {

    /**
     * When true, addNode returns false as soon as one node finishes, and build returns at most
     * that one row.
     */
    private final boolean hasLimit;

    private final GitRepository layoutFactory;

    /**
     * Modified nodes in arrival order; only the head is checked, so a node finishes only after all
     * nodes queued ahead of it have.
     */
    private final List pending;
    /**
     * Commit ids from the checkout params; a node with one of these ids starts its own marked set.
     */
    private final Set activeCommits;
    /**
     * Nodes whose upstream emptied, in finishing order; build takes its rows from here.
     */
    private final List finished;
    /**
     * Source of BuildNode.order, giving each added node a unique sequence number that sortNodes
     * uses to break time ties.
     */
    private int nextOrder;

    public SubtreeGraphBuilder(Set checkoutParams, boolean hasLimit, GitRepository layoutFactory) {
        this.hasLimit = hasLimit;
        this.layoutFactory = layoutFactory;

        pending = new ArrayList<>();
        activeCommits = new HashSet<>();
        finished = new ArrayList<>();

        for (CheckoutParams d : (Set<CheckoutParams>) checkoutParams) {
            activeCommits.add(d.getCommitId());
        }
    }

    @Override
    public boolean addNode(@NotNull BuildNode x, Connector[] m, @NotNull List t, boolean dx) {
        x.visited = true;
        x.order = nextOrder++;
        x.connectors = m;
        // A primary is recorded only when t has two or more entries; with a single entry primary
        // stays null.
        x.primary = t.size() > 1 ? (BuildNode) t.getFirst() : null;

        Sha1Digest v = x.getNodeId();
        if (activeCommits.contains(v)) {
            if (x.markedCommits == null) {
                x.markedCommits = new HashSet<>();
            }
            x.markedCommits.add(v);
        }

        // An unmodified node may link to at most one node, and each linked node must not have been
        // added yet, so linked nodes always arrive after this one.
        assertTrue(dx || t.size() <= 1);
        for (BuildNode x1 : (List<BuildNode>) t) {
            assertTrue(!x1.visited);
            // The primary goes to the front of upstream; because moveConnectors removes before it
            // inserts, a node repeated in t is kept once.
            moveConnectors(Collections.singletonList(x1), x.upstream, x.primary == x1);
            x1.downstream.add(x);
        }

        // now update and join branches

        if (dx) {
            // A modified node detaches from every node already downstream of it and becomes their
            // successor instead, at the front when it is their primary. The loop runs over a copy
            // because both sets change inside it.
            pending.add(x);
            for (BuildNode x1 : new HashSet<BuildNode>(x.downstream)) {
                assertTrue(x1.upstream.remove(x));
                assertTrue(x.downstream.remove(x1));
                moveConnectors(Collections.singletonList(x), x1.successors, x1.primary == x);
            }
        } else {
            // An unmodified node is spliced out: each upstream node takes over its downstream set,
            // and each downstream node takes over its upstream list, so later nodes see downstream
            // and upstream linked directly.
            for (BuildNode x1 : (List<BuildNode>) x.upstream) {
                assertTrue(x1.downstream.remove(x));
                x1.downstream.addAll(x.downstream);
            }
            for (BuildNode x1 : (Iterable<BuildNode>) x.downstream) {
                assertTrue(x1.upstream.remove(x));
                if (x1.primary == x) {
                    // A downstream node whose primary was x takes x's first upstream node as its
                    // new primary, or null if x had none.
                    x1.primary = x.upstream.size() > 0 ? (BuildNode) x.upstream.getFirst() : null;
                }
                moveConnectors(x.upstream, x1.upstream, x1.primary == x);
            }
            BuildNode x1 = x.upstream.size() > 0 ? (BuildNode) x.upstream.getFirst() : null;
            // Marked commits pass to the first upstream node only. A set taken over at the plain
            // assignment can be shared with another node, so merging into an existing set copies
            // it first.
            if (x1 != null && x.markedCommits != null) {
                if (x1.markedCommits == null)
                    x1.markedCommits = x.markedCommits;
                else {
                    x1.markedCommits = new HashSet<>(x1.markedCommits);
                    x1.markedCommits.addAll(x.markedCommits);
                }
            }
            // Cleared so the spliced-out node holds no marks of its own.
            x.markedCommits = null;
        }

        //
        // Attempt to make progress on finishing nodes and determine if DAG is complete now
        //

        while (pending.size() > 0) {
            // Finishes queued nodes from the front while their upstream is empty; a blocked head
            // stops the loop even if later nodes are ready. Example: with pending [A, B], A
            // blocked and B ready, nothing finishes.
            BuildNode first = (BuildNode) pending.getFirst();
            if (first.upstream.isEmpty()) {
                pending.removeFirst();
                finished.add(first);

                // Returning false right after the first finished node signals the producer to
                // stop, which is how hasLimit bounds the pass.
                if (hasLimit) {
                    return false;
                }
            } else {
                break;
            }
        }

        return true;
    }

    @Override
    public BuildNode convert(@NotNull Sha1Digest v) {
        return new BuildNode(v);
    }

    public List build() throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
        // In limit mode only the first finished node becomes a row, at row 0; an empty finished
        // list gives an empty result.
        if (hasLimit) {
            if (finished.size() > 0) {
                return Collections.singletonList(toGraphRow((BuildNode) finished.getFirst(), 0, layoutFactory));
            }
            return Collections.emptyList();
        }

        // Every modified node must have finished, with all its links resolved, before a full
        // build.
        assertTrue(pending.isEmpty());

        //
        // Compute order
        //

        List result;

        int row = 0;
        result = new ArrayList<>();

        for (BuildNode x : (List<BuildNode>) sortNodes(finished)) {
            // Rows count down from 0, so three sorted nodes get rows 0, -1 and -2.
            result.add(toGraphRow(x, row--, layoutFactory));
        }

        return result;
    }

    /**
     * Removes the items first so each appears once, then inserts them at the front when parent is
     * true and at the end otherwise. The order in target decides which node becomes primary and
     * which parent comes first in a row.
     */
    private static void moveConnectors(List items, List target, boolean parent) {
        target.removeAll(items);
        if (parent) {
            target.addAll(0, items);
        } else {
            target.addAll(items);
        }
    }

    /**
     * Topological sort over successors that emits newest-first among nodes that are ready.
     */
    private static List sortNodes(Collection nodes) {
        // downstream must be empty on entry, because it is reused here to hold incoming successor
        // links.
        for (BuildNode x : (Collection<BuildNode>) nodes) {
            assertTrue(x.downstream.isEmpty());
        }

        // reconstruct downstream
        for (BuildNode x : (Collection<BuildNode>) nodes) {
            // Rebuilt so that each node's downstream holds the nodes that list it as a successor.
            for (BuildNode x1 : (List<BuildNode>) x.successors) {
                x1.downstream.add(x);
            }
        }

        TreeSet s = new TreeSet<BuildNode>((x2, y) -> {
            int r = -Long.compare(x2.getTree().getCommitTime(), y.getTree().getCommitTime());
            if (r != 0) {
                return r;
            }

            // order for same timestamp
            r = Long.compare(x2.order, y.order);
            // order is unique per node, so distinct nodes never compare equal and the TreeSet
            // cannot silently drop one.
            assertTrue(x2 == y || r != 0);
            return r;

        });

        // Nodes that no one lists as a successor are ready at the start.
        for (BuildNode x : (Collection<BuildNode>) nodes) {
            if (x.downstream.isEmpty()) {
                s.add(x);
            }
        }

        List l = new ArrayList<>();

        // A node is emitted only after every node listing it as a successor; a node whose
        // downstream never empties is left out of the result.
        while (!s.isEmpty()) {
            BuildNode x = (BuildNode) requireNotNull(s.pollFirst());

            l.add(x);

            for (BuildNode x1 : (List<BuildNode>) x.successors) {
                x1.downstream.remove(x);
                if (x1.downstream.isEmpty()) {
                    s.add(x1);
                }
            }
        }

        return l;
    }

    @NotNull
    private static SubtreeGraphRow toGraphRow(BuildNode x, int row, @NotNull GitRepository repository) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
        // Parent ids follow successor order, so a primary placed at the front by moveConnectors
        // comes first.
        Sha1Digest[] p = new Sha1Digest[x.successors.size()];
        for (int i = 0; i < x.successors.size(); i++) {
            p[i] = ((BuildNode) x.successors.get(i)).getNodeId();
        }

        // Copied so the row's set does not share the node's set, which other nodes may also hold.
        Set markedCommits = x.markedCommits != null ? new HashSet<>(x.markedCommits) : Collections.emptySet();

        Connector[] m = x.connectors;
        if (m.length >= 2) {
            // Sorts the node's own connector array in place by the hierarchy of their primary
            // refs; arrays shorter than two are left as they are.
            Arrays.sort(m, (t, t1) -> FsPathComparator.hierarchy.compare(t.getPrimaryRef(), t1.getPrimaryRef()));
        }

        // SubtreeGraphRow asserts at least one connector, so each finished node must carry one;
        // the tree object is read from the repository by node id.
        return new SubtreeGraphRow(x.getNodeId(), row, p, m, repository.readTreeObject(x.getNodeId()), markedCommits);
    }

}
