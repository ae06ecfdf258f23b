/*
 * Collects the nodes of one layout pass, then replays them into another sink. During collection
 * addNode stores each node's update flag, connectors and children, and flags every listed child.
 * replay finds the nodes nobody lists as a child, walks first-child chains to give each node a
 * root, and pushes modified flags up to roots. It then forwards every node in collection order,
 * trimming the child lists of unmodified nodes. replay reads what addNode filled in, so it must
 * run after collection is complete.
 */
package norterex;

import static norterex.Assertions.requireNotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class BatchLayout implements Converter, GraphNodeSink<BuildNode> {

    /**
     * Nodes in addNode order; replay forwards them in this same order.
     */
    private final List nodes = new ArrayList<>();

    @Override
    public BuildNode convert(@NotNull Sha1Digest s) {
        return new BatchLayoutNode(s);
    }

    /**
     * Always returns true, so the producing pass never stops early; the node must be a
     * BatchLayoutNode, as produced by convert.
     */
    @Override
    public boolean addNode(@NotNull BuildNode node, Connector[] m, @NotNull List children, boolean isUpdate) {
        BatchLayoutNode n = (BatchLayoutNode) node;
        n.modified = isUpdate;
        n.connectors = m;
        n.children = children;

        // Enabled here means listed as some node's child, which keeps the child out of replay's
        // starting set.
        for (BuildNode c : (List<BuildNode>) children) {
            ((BatchLayoutNode) c).enabled = true;
        }

        nodes.add(n);
        return true;
    }

    public void replay(GraphNodeSink layout) {
        // start with nodes without a parent, i.e.
        // use all nodes except as children of other nodes
        List pending = new ArrayList<>();
        // The starting set is every node never listed as a child, kept in collection order.
        for (BatchLayoutNode n : (List<BatchLayoutNode>) nodes) {
            if (!n.enabled) {
                pending.add(n);
            }
        }

        while (!pending.isEmpty()) {
            BatchLayoutNode n = (BatchLayoutNode) pending.removeFirst();

            // assign roots to children that have not been expanded yet
            while (n != null) {
                // Walks one chain: the child at index 0 keeps the chain's root and continues the
                // walk, while each other unexpanded child is rooted at this node and queued to
                // start its own chain. Example: A with children [B, C] gives B the root of A,
                // moves on to B, and gives C root A. Children already expanded are skipped, so a
                // child takes its root from the first node that reaches it. If the index-0 child
                // was already expanded, next stays null and the chain ends.
                List children = n.children;
                BatchLayoutNode next = null;

                for (int i = 0; i < requireNotNull(children).size(); ++i) {
                    BatchLayoutNode c = (BatchLayoutNode) children.get(i);
                    if (c.expanded) {
                        continue;
                    }
                    c.expanded = true;

                    if (i == 0) {
                        // descend to first child immediately
                        c.root = n.root;
                        next = c;
                    } else {
                        c.root = n;
                        pending.add(c);
                    }
                }
                n = next;
            }
        }

        // add modification info from children to parent
        for (BatchLayoutNode n : (List<BatchLayoutNode>) CollectionUtils.reversedCopy(nodes)) {
            // Runs in reverse collection order, so a root flagged here can still pass the flag to
            // its own root when that root was collected earlier.
            if (n.modified && n.root != null) {
                n.root.modified = true;
            }
        }

        for (BatchLayoutNode n : (List<BatchLayoutNode>) nodes) {
            List children = n.children;

            // unmodified nodes only pass on their first child
            if (!n.modified && children.size() > 1) {
                // An unmodified node forwards only its first child; modified nodes keep all their
                // children.
                children = Collections.singletonList(children.getFirst());
            }

            // Stops at the first node the target sink rejects; nodes after it are not forwarded.
            if (!layout.addNode(n, n.connectors, children, n.modified)) {
                break;
            }
        }
    }

}
