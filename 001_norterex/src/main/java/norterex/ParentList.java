/*
 * Static helpers read and update these entries in a ValueCache. Every stored list holds at least
 * two nodes. Lists are created with two, and a list falls back to a direct node when its count
 * drops from two.
 */
package norterex;

import java.util.Arrays;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

// Holds the nodes linked to a key node in a cache: a single node is stored directly,
// several nodes are stored in a growing array.
class ParentList {
    /**
     * Capacity starts at 2 and doubles when full; only the first count slots are in use.
     */
    private CommitNode3[] parents;
    private int count;

    private ParentList() {
        parents = new CommitNode3[2];
    }

    // A single linked node is stored directly; a list is created when a second one is added
    public static void link(final CommitNode3 child, final CommitNode3 parent, final ValueCache graph) {
        // Growth goes from no entry to a direct node, then to a list of two, then by appending.
        // For example, linking P1, P2 and P3 gives P1, then [P1,P2], then [P1,P2,P3].
        final var parentsBeforeAdd = graph.get(child);
        if (parentsBeforeAdd == null) {
            graph.put(child, parent);
        } else if (parentsBeforeAdd instanceof CommitNode3) {
            final var newList = new ParentList();
            newList.add((CommitNode3) parentsBeforeAdd);
            newList.add(parent);
            graph.put(child, newList);
        } else {
            ((ParentList) parentsBeforeAdd).add(parent);
        }
    }

    // Returns true if the only linked node was removed
    public static boolean unlink(final CommitNode3 child, final CommitNode3 parent, final ValueCache graph) {
        // The child must have an entry, and nodes are matched by identity, not by equals.
        final var parentsBeforeRemove = Assertions.requireNotNull(graph.get(child));
        if (parentsBeforeRemove instanceof CommitNode3) {
            Assertions.assertTrue(parentsBeforeRemove == parent);
            // The entry is set to null, so countParents afterwards returns 0.
            graph.put(child, (Object) null);
            return true;
        }
        final var prevParentList = (ParentList) parentsBeforeRemove;
        if (prevParentList.count > 2) {
            final var parentIndex = CollectionUtils.indexOfIdentity(prevParentList.parents, parent);
            Assertions.assertTrue(parentIndex >= 0);
            // Shifts the later slots left over the removed node; for example, removing P2 from
            // [P1,P2,P3] gives [P1,P3].
            System.arraycopy(prevParentList.parents, parentIndex + 1, prevParentList.parents, parentIndex, prevParentList.parents.length - parentIndex - 1);
            prevParentList.parents[prevParentList.parents.length - 1] = null;
            prevParentList.count--;
            return false;
        }
        // A list of two collapses back to the remaining node stored directly.
        if (prevParentList.count == 2) {
            if (prevParentList.parents[0] == parent) {
                graph.put(child, prevParentList.parents[1]);
                return false;
            }
            if (prevParentList.parents[1] == parent) {
                graph.put(child, prevParentList.parents[0]);
                return false;
            }
            // Reached when the node is not linked to child.
            throw new BugException();
        }
        throw new BugException();
    }

    public static void forEachParent(final CommitNode3 child, final ValueCache graph, final Consumer consumer) {
        final var parents = graph.get(child);
        forEach(parents, consumer);
    }

    /**
     * null produces no calls, a single node produces one call, and a list passes its nodes in link
     * order.
     */
    public static void forEach(final Object parents, final Consumer consumer) {
        if (parents == null) {
            return;
        }
        if (parents instanceof CommitNode3) {
            final var firstParent = (CommitNode3) parents;
            consumer.accept(firstParent);
        } else {
            final var parentList = (ParentList) parents;
            for (var i = 0; i < parentList.count; ++i) {
                consumer.accept(parentList.parents[i]);
            }
        }
    }

    public static int countParents(final CommitNode3 child, final ValueCache graph) {
        final var parents = graph.get(child);
        if (parents == null) {
            return 0;
        }
        if (parents instanceof CommitNode3) {
            return 1;
        }
        return ((ParentList) parents).count;
    }

    @Override
    public String toString() {
        final var result = new StringBuilder();
        result.append("[");
        for (var i = 0; i < count; ++i) {
            result.append(parents[i]);
            if (i < count - 1) {
                result.append(",");
            }
        }
        result.append("]");
        return result.toString();
    }

    private void add(@NotNull final CommitNode3 parent) {
        if (parent == null) throw new IllegalArgumentException("parent == null");
        if (count >= parents.length) {
            // Doubling means the third link grows the array from 2 slots to 4.
            parents = Arrays.copyOf(parents, parents.length * 2);
        }
        parents[count] = parent;
        ++count;
    }
}
