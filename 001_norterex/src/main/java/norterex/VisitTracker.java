package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * With tracing off every call is a no-op.
 */
public class VisitTracker {

    private final NodeBitSet visited;

    // Visits are only checked when tracing is enabled.
    public VisitTracker(@NotNull NodeIndexRange source, boolean tracing) {
        if (!tracing) {
            visited = null;
            return;
        }
        visited = new NodeBitSet(source);
    }

    public void visit(
        @NotNull CommitNode3 node,
        @NotNull CommitParentProvider visitor
    ) throws GitException {
        if (visited == null) {
            return;
        }
        // A node must not be visited twice, and its parents must not have been visited yet.
        final boolean missing = node.isMissing();
        // Missing nodes may recur; other nodes may be visited only once.
        Assertions.assertTrue(missing || !(visited.contains(node)));

        visitor.forEachParent(node, (parent, i, p) -> {
            Assertions.assertTrue(!parent.isMissing());
            // Parents must come after their children, so a visited parent means the order is
            // broken.
            Assertions.assertTrue(!visited.contains(parent));
            return true;
        });
        if (missing) {
            return;
        }
        // Missing nodes are never recorded, so they may be visited again.
        visited.add(node);
    }
}
