/*
 * Orders commit nodes with Kahn's algorithm and changes the input's secondary data in place. It
 * first records each node on every node its primary links reach. It then repeatedly takes the
 * lowest-index node that reports no secondaries, appends it, and removes it from the nodes it
 * reaches.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

class TopologicalSorter {
    public static List<CommitNode> topoSort(@NotNull CommitLanes nodes) {
        if (nodes == null) {
            TopologicalSorter.$$$reportNull$$$0(0);
        }
        for (int i = 0; i < nodes.size2(); ++i) {
            int child = i;
            // The index is copied to child because the lambda can only capture an effectively
            // final value.
            nodes.forEachPrimary(i, parent -> nodes.addSecondary(parent, child));
        }
        // Ties go to the lowest index. For example, with 0 linking to 1 and 2 unlinked, the queue
        // starts as {0, 2} and the order comes out 0, 1, 2. A node that never reports 0, as in a
        // cycle, is never output.
        SortedSet<Integer> queue = new TreeSet<Integer>((a, b) -> Comparators.compareInts(a, b));
        for (int i = 0; i < nodes.size2(); ++i) {
            if (nodes.getSecondaryIndex(i) != 0) continue;
            queue.add(i);
        }
        ArrayList<Integer> result = new ArrayList<Integer>();
        while (!queue.isEmpty()) {
            Integer index = queue.first();
            queue.remove(index);
            result.add(index);
            nodes.forEachPrimary(index, nd -> {
                nodes.removeSecondary(nd, index);
                if (nodes.getSecondaryIndex(nd) == 0) {
                    queue.add((Integer)nd);
                }
            });
        }
        return nodes.getCommits(result);
    }

    private static void $$$reportNull$$$0(int n) {
        String string = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(string);
    }
}
