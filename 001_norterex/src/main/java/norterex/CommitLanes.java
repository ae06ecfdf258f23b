/*
 * Lays out a list of commit nodes in slots keyed by net index, shifted so that the smallest net
 * index seen becomes slot 0, and records for each slot the slots of its children. create scans the
 * commits and their children twice: first to find the net index range, then to place each commit
 * and map its children to slots. Primary links are fixed at construction. Secondary links start
 * empty and change only through addSecondary and removeSecondary. Both link arrays use one
 * per-slot encoding, which countIn and forEachIndex decode.
 */
package norterex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitLanes {
    /**
     * Holds the commit at each slot; a slot inside the range that holds no listed commit (for
     * example one reached only as a child) stays null.
     */
    private final CommitNode[] commits;
    /**
     * Each slot holds null for no links, an Integer for one child slot, or a List of Integer for
     * several.
     */
    private final Object[] primaryIndexes;
    /**
     * Uses the same encoding as primaryIndexes; every slot is null until addSecondary fills it.
     */
    private final Object[] secondaryLinks;
    @Nullable
    private final CommitNode root;

    public static CommitLanes create(@NotNull List commits, @NotNull CommitNetIndex netIndex, @Nullable CommitNode root) {
        CommitNode[] commitsLocal;
        // With no commits, every array is empty, so size2 returns 0.
        if (commits.isEmpty()) {
            Object[] primaryParentLocal = new Object[0];
            Object[] secondaryParentsLocal = new Object[0];
            commitsLocal = new CommitNode[0];
            return new CommitLanes(commitsLocal, primaryParentLocal, secondaryParentsLocal, root);
        } else {
            // The counters start at Integer.MAX_VALUE and Integer.MIN_VALUE so that the first
            // index seen sets both; IntCounter gives the lambda below a mutable holder, because
            // captured locals must be effectively final.
            IntCounter minNetIndexCount = new IntCounter(2147483647);
            final IntCounter maxNetIndexCount = new IntCounter(-2147483648);
            Iterator commitIterator = commits.iterator();

            while (commitIterator.hasNext()) {
                CommitNode commit = (CommitNode) commitIterator.next();
                final int netIndex1 = netIndex.netIndexOf(commit.getIndex());
                maxNetIndexCount.setValue(Math.max(maxNetIndexCount.getValue(), netIndex1));
                minNetIndexCount.setValue(Math.min(minNetIndexCount.getValue(), netIndex1));
                // Children widen the range as well, so that each child can be mapped to a slot in
                // the second pass.
                List<Integer> children = collectChildren(netIndex, commit);
                children.forEach((integer) -> {
                    int netIndex2 = netIndex.netIndexOf(integer);
                    maxNetIndexCount.setValue(Math.max(maxNetIndexCount.getValue(), netIndex2));
                    minNetIndexCount.setValue(Math.min(minNetIndexCount.getValue(), netIndex2));
                });
            }

            int minIndex = minNetIndexCount.getValue();
            int maxIndex = maxNetIndexCount.getValue();
            // For example, commits at net indexes 5 and 8 with a child at 10 give min 5, max 10
            // and six slots; the commit at 8 lands in slot 3.
            int size = maxIndex - minIndex + 1;
            commitsLocal = new CommitNode[size];
            Object[] primaryParentLocal = new Object[size];
            BitSet primaryIndexFlags = new BitSet(size);
            Iterator laneIterator = commits.iterator();

            while (laneIterator.hasNext()) {
                CommitNode commit = (CommitNode) laneIterator.next();
                int commitIndex = toIndex(commit.getIndex(), minIndex, maxIndex, netIndex);
                // Two commits with the same net index would share a slot, and this assertion
                // rejects that.
                Assertions.assertTrue(commitsLocal[commitIndex] == null);
                commitsLocal[commitIndex] = commit;
                List<Integer> children = collectChildren(netIndex, commit);
                // Children are stored as slot numbers, not net indexes, in the compact form that
                // mapIndices produces.
                primaryParentLocal[commitIndex] = mapIndices(children, netIndex, minIndex, maxIndex);
                forEachIndex(childIndex -> {
                    Assertions.assertTrue(!primaryIndexFlags.get(childIndex));
                }, commitIndex, primaryParentLocal);
            }

            Object[] secondaryParentsLocal = new Object[size];
            return new CommitLanes(commitsLocal, primaryParentLocal, secondaryParentsLocal, root);
        }
    }

    private CommitLanes(CommitNode[] commits, Object[] primaryIndexes, Object[] secondaryLinks, @Nullable CommitNode root) {
        this.commits = commits;
        this.primaryIndexes = primaryIndexes;
        this.secondaryLinks = secondaryLinks;
        this.root = root;
    }

    public int size2() {
        return this.commits.length;
    }

    public CommitNode getCommit(int index) {
        return this.commits[index];
    }

    /**
     * Returns how many primary links the slot has (0, 1 or the list size), not a slot number.
     */
    public int getPrimaryIndex(int index) {
        return countIn(index, this.primaryIndexes);
    }

    /**
     * Returns how many secondary links the slot has, decoded the same way as the primary count.
     */
    public int getSecondaryIndex(int index) {
        return countIn(index, this.secondaryLinks);
    }

    public void forEachPrimary(int index, IntConsumer consumer) {
        forEachIndex(consumer, index, this.primaryIndexes);
    }

    public List primaryChildren(int index) {
        List list = new ArrayList();
        forEachIndex((i) -> {
            list.add(i);
        }, index, this.primaryIndexes);
        return list;
    }

    public List secondaryChildren(int index) {
        List list = new ArrayList();
        forEachIndex((i) -> {
            list.add(i);
        }, index, this.secondaryLinks);
        return list;
    }

    /**
     * Promotes the slot value from null to an Integer, then to a two-element List; later calls
     * append to that List in place. For example, adding 7 and then 9 to slot 3 leaves [7, 9].
     * Duplicate values are not checked.
     */
    public void addSecondary(int parentIndex, int secondaryParentIndex) {
        Object newChildren;
        if (this.secondaryLinks[parentIndex] == null) {
            newChildren = secondaryParentIndex;
        } else {
            List list;
            if (this.secondaryLinks[parentIndex] instanceof Integer) {
                list = new ArrayList();
                list.add((Integer) this.secondaryLinks[parentIndex]);
                list.add(secondaryParentIndex);
                newChildren = list;
            } else {
                list = (List) this.secondaryLinks[parentIndex];
                list.add(secondaryParentIndex);
                newChildren = list;
            }
        }

        this.secondaryLinks[parentIndex] = newChildren;
    }

    /**
     * Undoes addSecondary, and the assertions require the entry to exist. A List that drops to one
     * element collapses back to a bare Integer, so removing 7 from [7, 9] leaves 9, which keeps
     * the encoding that countIn and forEachIndex expect.
     */
    public void removeSecondary(int parentIndex, int secondaryParentIndex) {
        Object newChildren = Assertions.requireNotNull(this.secondaryLinks[parentIndex]);
        if (newChildren instanceof Integer) {
            Assertions.assertTrue((Integer) newChildren == secondaryParentIndex);
            newChildren = null;
        } else {
            List list = (List) newChildren;
            // The cast to Integer selects List.remove(Object), so the value is removed rather than
            // the element at that position.
            Assertions.assertTrue(list.remove((Integer) secondaryParentIndex));
            if (list.size() == 1) {
                newChildren = list.getFirst();
            }
        }

        this.secondaryLinks[parentIndex] = newChildren;
    }

    /**
     * The indexes are slot numbers; empty slots are skipped, so the result can be shorter than the
     * input.
     */
    public List getCommits(List indexes) {
        List result = new ArrayList();
        Iterator indexIterator = indexes.iterator();

        while (indexIterator.hasNext()) {
            int index = (Integer) indexIterator.next();
            CommitNode commitNode = this.commits[index];
            if (commitNode != null) {
                result.add(commitNode);
            }
        }

        return result;
    }

    @Nullable
    public CommitNode getRoot() {
        return this.root;
    }

    @NotNull
    private static List<Integer> collectChildren(@NotNull CommitNetIndex netIndex, @NotNull CommitNode node) {
        ArrayList<Integer> children = new ArrayList<>();
        netIndex.childrenOf(node.getIndex()).iterate((i) -> {
            boolean hasNode = netIndex.hasNode(i);
            if (hasNode) {
                children.add(i);
            }

            return true;
        });
        List secondaryChildren = node.getSecondary2();
        if (secondaryChildren != null) {
            secondaryChildren.forEach((Consumer<CommitNode>) (child) -> {
                children.add(child.getIndex());
            });
        }

        return children;
    }

    /**
     * Passes each slot number stored at the position to the consumer, handling all three
     * encodings; a null slot produces no calls.
     */
    private static void forEachIndex(IntConsumer consumer, int index, Object[] linkArray) {
        Object children = linkArray[index];
        if (children != null) {
            if (children instanceof Integer) {
                consumer.accept((Integer) children);
            } else {
                Iterator childIterator = ((List) children).iterator();

                while (childIterator.hasNext()) {
                    int childIndex = (Integer) childIterator.next();
                    consumer.accept(childIndex);
                }
            }

        }
    }

    private static int countIn(int index, Object[] childrenArray) {
        Object children = childrenArray[index];
        if (children == null) {
            return 0;
        } else {
            return children instanceof Integer ? 1 : ((List) children).size();
        }
    }

    @Nullable
    private static Object mapIndices(List<Integer> nodes, CommitNetIndex netIndex, int minNetIndex, int maxNetIndex) {
        if (nodes.isEmpty()) {
            return null;
        } else if (nodes.size() == 1) {
            return toIndex(nodes.getFirst(), minNetIndex, maxNetIndex, netIndex);
        } else {
            return nodes.stream().map((node) -> {
                return toIndex(node, minNetIndex, maxNetIndex, netIndex);
            }).collect(Collectors.toList());
        }
    }

    /**
     * Turns a node index into a slot by subtracting the minimum net index; the assertion message
     * reports the minimum, the maximum and the computed value.
     */
    private static int toIndex(int nodeIndex, int minNetIndex, int maxNetIndex, CommitNetIndex netIndex) {
        int index = netIndex.netIndexOf(nodeIndex) - minNetIndex;
        Assertions.assertTrueLazy(0 <= index && index <= maxNetIndex, () -> {
            return "minNetIndex=" + minNetIndex + ";maxNetIndex=" + maxNetIndex + ";index=" + index;
        });
        return index;
    }
}
