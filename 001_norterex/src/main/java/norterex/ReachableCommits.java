/*
 * Computes the set of node indexes reachable from the given root commit ids and answers membership
 * for commit nodes. Each root is resolved through the graph first and then through the net index;
 * roots found in neither are logged and skipped. Reachability then spreads in a single pass over
 * the net's indexes in their stored order.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ReachableCommits {
    private static final Logger2 LOG = Log.getLogger("norterex.log");
    private final Set reachable;

    @NotNull
    public static ReachableCommits collectReachable(@NotNull Set roots, @NotNull CommitGraph graph, boolean firstParentOnly) {
        CommitNetIndex index = graph.getRouteFinder();
        Set reachableIndexes = new HashSet();
        ((Set<Sha1Digest>) roots).forEach((root) -> {
            Assertions.requireNotNull(root);
            CommitNode commitNode = graph.findNode(root);
            if (commitNode != null) {
                reachableIndexes.add(commitNode.getIndex());
            } else {
                Integer index1 = index.indexOf(root);
                if (index1 != null) {
                    reachableIndexes.add(index1);
                } else {
                    LOG.warn("No commit index in net for root " + root + ".");
                }

            }
        });
        // Propagate reachability along parent links; only the first parent if requested
        index.forEachIndex((parentIndex, children) -> {
            // This is a single pass: an index reaches its links only if it was already marked when
            // its turn comes, so coverage relies on the order of the indexes array.
            if (reachableIndexes.contains(parentIndex)) {
                children.iterate((index2) -> {
                    reachableIndexes.add(index2);
                    // Returning false after the first entry stops childrenOf there.
                    return !firstParentOnly;
                });
            }

        });
        return new ReachableCommits(reachableIndexes);
    }

    private ReachableCommits(Set reachableIndexes) {
        this.reachable = reachableIndexes;
    }

    public boolean contains(@NotNull CommitNode commit) {
        return this.reachable.contains(commit.getIndex());
    }
}
