/*
 * Produces a topological order of the commit positions in CommitLanes, starting from the root y0,
 * in which a position is emitted only after every position that holds a primary link to it.
 * orderCommits first records each primary link as a reverse secondary link. Each emitted position
 * then removes its link in placeInQueue, so a parent becomes ready once its remaining count
 * reaches zero; lanes is changed along the way. Ready positions come from a stack of deferred
 * merges, a main queue, an overflow queue and the remaining roots. The sort mode and maxDistance
 * decide when remaining roots are pulled in ahead of the current position.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.StringProperty;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitSorter {

    private final ParentOrder order;

    @NotNull
    private final RootPositioning sortMode;

    /**
     * Position window, 500 with the three-argument constructor: ready parents lying further than
     * this past the queue head go to its end, and leftover roots more than this below the current
     * position are pulled in.
     */
    private final int maxDistance;

    @Nullable
    private final Sha1Digest branch;

    private static final BooleanProperty headRootTopMostProp = new HeadRootTopMostOption();

    private static final StringProperty sortModeProp = new LogRootPositioningProperty();

    @NotNull
    public static RootPositioning getSortMode() {
        RootPositioning mode;
        // Any unrecognised value falls through the default label to byTimeAndMerge.
        switch (StringUtils.nullToEmpty(sortModeProp.getValue())) {
            default:
            case "byTimeAndMerge":
                mode = RootPositioning.byTimeAndMerge;
                break;
            case "byTime":
                mode = RootPositioning.byTime;
                break;
            case "beforeFirstMerge":
                mode = RootPositioning.beforeFirstMerge;
                break;
            case "downmost":
                mode = RootPositioning.downmost;
                break;
        }
        return mode;
    }

    public static List orderCommits(@NotNull final CommitLanes lanes, @NotNull final CommitSorter sorter) {
        final boolean withPrimaryParentOrder = sorter.order == ParentOrder.PRIMARY_PARENTS_FIRST;
        final RootPositioning sortMode = sorter.sortMode;
        final BitSet points = new BitSet(lanes.size2());
        for (int i = 0; i < lanes.size2(); i++) {
            points.set(i);
            final CommitNode y = lanes.getCommit(i);
            Assertions.assertTrue(y == null || y.getFirstChild() != null);
        }
        // Builds the reverse links: for each primary link from pos to childIdx, pos is added as a
        // secondary of childIdx, so getSecondaryIndex later counts the entries that still link in.
        for (int i = 0; i < lanes.size2(); i++) {
            final int pos = i;
            lanes.forEachPrimary(pos, childIdx -> {
                Assertions.assertTrue(points.get(childIdx));
                lanes.addSecondary(childIdx, pos);
            });
        }
        final IntDeque stack = new IntDeque();
        final SortedIntDeque queue = new SortedIntDeque();
        // Holds the non-leading parents of merges, and is drained only when queue is empty.
        final SortedIntDeque unqueued = new SortedIntDeque();
        // Roots (no incoming secondary link) in ascending position; all but y0 wait here until a
        // sort-mode rule or an empty queue lets them in.
        final IntDeque leftovers = new IntDeque();
        int y0 = -1; // first root position; with headRootTopMostProp set, the HEAD root instead
        for (int pos = 0; pos < lanes.size2(); pos++) {
            if (lanes.getSecondaryIndex(pos) <= 0) {
                if (y0 == -1) {
                    y0 = pos;
                } else if (headRootTopMostProp.getValueSynchronized()) {
                    final CommitNode node = lanes.getCommit(pos);
                    if (node != null && node == lanes.getRoot()) {
                        y0 = pos;
                    }
                }
                leftovers.addLast(pos);
            }
        }
        if (y0 == -1) {
            Assertions.assertTrue(lanes.size2() == 0);
            return Collections.emptyList();
        }
        leftovers.removeValue(y0);
        leftovers.addFirst(y0);
        final Set<Integer> visited = new HashSet<>();
        final List result = new LinkedList();
        queue.addLast(y0);
        leftovers.removeValue(y0);
        final AncestorChecker ancHelper = new AncestorChecker();
        final Set<Integer> deferred = new HashSet<>();
        // Each turn picks one candidate by priority: a deferred entry that is no longer blocked,
        // then queue, unqueued and leftovers. A still-blocked deferred entry comes last and is
        // forced (traceOnly), so the loop cannot stall.
        for (; ; ) {
            boolean traceOnly;
            int y;
            if (stack.size() > 0 && !hasUnmergedSibling(stack.first(), ancHelper, deferred, lanes)) {
                y = stack.pollFirst();
                Assertions.assertTrue(deferred.remove(y));
                traceOnly = false;
            } else if (queue.size() > 0) {
                traceOnly = false;
                y = queue.pollFirst();
            } else if (unqueued.size() > 0) {
                traceOnly = false;
                y = unqueued.pollFirst();
            } else if (leftovers.size() > 0) {
                traceOnly = false;
                y = leftovers.pollFirst();
            } else if (stack.size() > 0) {
                traceOnly = true;
                y = stack.pollFirst();
            } else {
                break;
            }
            if (y != y0) {
                // A blocked entry is parked on the stack front and recorded in deferred, so
                // hasUnmergedSibling skips it when checking the others.
                if (!traceOnly && hasUnmergedSibling(y, ancHelper, deferred, lanes)) {
                    Assertions.assertTrue(deferred.add(y));
                    stack.addFirst(y);
                    continue;
                }
                // A helper that fires has already put y back into the queue together with the
                // pulled-in roots, so y is handled again on a later turn.
                if (collectWithinDistance(queue, leftovers, y, sorter.maxDistance) || collectByTime(sortMode, queue, leftovers, y, lanes) || addBeforeFirstMerge(sortMode, queue, leftovers, y, y0, lanes)) {
                    continue;
                }
            }
            Assertions.assertTrue(visited.add(y), () -> String.valueOf(y));
            result.add(y);
            final List<Integer> p = lanes.primaryChildren(y);
            if (p.size() == 1) {
                placeInQueue(y, p.getFirst(), queue, lanes, sorter.maxDistance);
            } else if (p.size() >= 2) {
                // With PRIMARY_PARENTS_FIRST the first parent goes to the main queue and the rest
                // to unqueued; otherwise the second parent leads and the first is held back with
                // the others.
                if (withPrimaryParentOrder) {
                    placeInQueue(y, p.getFirst(), queue, lanes, sorter.maxDistance);
                    for (int i = 1; i < p.size(); i++) {
                        placeInQueue(y, p.get(i), unqueued, lanes, sorter.maxDistance);
                    }
                } else {
                    placeInQueue(y, p.get(1), queue, lanes, sorter.maxDistance);
                    for (int i = 2; i < p.size(); i++) {
                        placeInQueue(y, p.get(i), unqueued, lanes, sorter.maxDistance);
                    }
                    placeInQueue(y, p.getFirst(), unqueued, lanes, sorter.maxDistance); // first traverse all but the first parent
                }
            }
        }
        if ((Integer) result.getFirst() != y0) {
            Assertions.assertTrue(result.remove((Integer) y0));
            result.add(0, y0);
        }
        Assertions.assertTrue(result.size() == lanes.size2());
        return lanes.getCommits(result);
    }

    public CommitSorter(@NotNull final ParentOrder order, @NotNull final RootPositioning sortMode, @Nullable final Sha1Digest branch) {
        this(order, sortMode, 500, branch);
    }

    public CommitSorter(@NotNull final ParentOrder order, @NotNull final RootPositioning sortMode, final int maxDistance, @Nullable final Sha1Digest branch) {
        this.order = order;
        this.sortMode = sortMode;
        this.maxDistance = maxDistance;
        this.branch = branch;
    }

    @NotNull
    public ParentOrder getOrder() {
        return this.order;
    }

    @Nullable
    public Sha1Digest getBranch() {
        return branch;
    }

    private static boolean collectWithinDistance(final IntDeque dest, final IntDeque side, final int y, final int maxDistance) {
        if (side.isEmpty()) {
            return false;
        }
        final IntDeque window = new IntDeque();
        // Pulls roots lying more than maxDistance below y; the long cast keeps y - maxDistance
        // from wrapping. Example: y=800, maxDistance 500, leftovers 100, 250, 400: 100 and 250 are
        // taken, 400 stays.
        while (side.size() > 0 && side.first() < (long) y - maxDistance) {
            window.addLast(side.pollFirst());
        }
        if (window.isEmpty()) {
            return false;
        }
        dest.addFirst(y);
        dest.addAllFrom(window);
        // The window entries were already polled from side, so removeAll must find nothing.
        Assertions.assertTrue(!side.removeAll(window));
        return true;
    }

    private static boolean collectByTime(final RootPositioning sortMode, final SortedIntDeque queue, final IntDeque side, final int y, @NotNull final CommitLanes lanes) {
        if (sortMode != RootPositioning.byTime && sortMode != RootPositioning.byTimeAndMerge || side.isEmpty()) {
            return false;
        }
        final boolean stopAtMerge = sortMode == RootPositioning.byTimeAndMerge;
        final IntDeque window = new IntDeque();
        while (side.size() > 0) {
            final int fst = side.first();
            // Takes roots below both y and the queue head (Integer.MAX_VALUE when the queue is
            // empty). Example: y=40, head 55, leftovers 10, 30, 70: 10 and 30 are taken. The
            // byTimeAndMerge test below does not depend on fst, so nothing is taken when y's
            // commit is null or its primary index is 1.
            if (fst < y && fst < queue.firstOr(Integer.MAX_VALUE)) {
                if (stopAtMerge && (lanes.getCommit(y) == null || lanes.getPrimaryIndex(y) == 1)) {
                    break;
                }
                window.addLast(side.pollFirst());
            } else {
                break;
            }
        }
        if (window.isEmpty()) {
            return false;
        }
        queue.addFirst(y);
        queue.addAllFrom(window);
        Assertions.assertTrue(!side.removeAll(window));
        return true;
    }

    private static boolean addBeforeFirstMerge(final RootPositioning sortMode, final IntDeque queue, final IntDeque side, final int y, final int y0, @NotNull final CommitLanes lanes) {
        if (sortMode == RootPositioning.beforeFirstMerge && !side.isEmpty()) {
            // Releases all leftover roots at once when y is a merge (primary index of at least 2),
            // or when y is among the primary entries of a merging y0.
            if (lanes.getPrimaryIndex(y) >= 2 && !Objects.equals(y, y0) || lanes.getPrimaryIndex(y0) >= 2 && lanes.primaryChildren(y0).contains(y)) {
                queue.addFirst(y);
                queue.addAllFrom(side);
                side.clear();
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns true when y is a merge and another pending entry, not yet deferred, also links to
     * one of y's non-first parents while isAncestor(p1, entry) is false for y's first parent p1.
     * Only links not yet removed by placeInQueue are seen.
     */
    private static boolean hasUnmergedSibling(final int y, final AncestorChecker ancHelper, final Set<Integer> deferred, @NotNull final CommitLanes lanes) {
        if (lanes.getPrimaryIndex(y) < 2)
            return false;
        final List<Integer> p1c = lanes.primaryChildren(y);
        final Integer p1 = p1c.getFirst();
        for (int pi = 1; pi < p1c.size(); pi++) {
            final int tip = p1c.get(pi);
            final List<Integer> tips = lanes.secondaryChildren(tip);
            Assertions.assertTrue(tips.contains(y));
            if (tips.size() >= 2) {
                for (final int sk : tips) {
                    if (!Objects.equals(sk, y) && !deferred.contains(sk) && !ancHelper.isAncestor(p1, sk, lanes)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void placeInQueue(final int child, final int parent, final SortedIntDeque queue, @NotNull final CommitLanes lanes, final int maxDistance) {
        // Drops the link from child, so the parent's remaining count falls by one; the parent is
        // queued only once that count reaches zero.
        lanes.removeSecondary(parent, child);
        if (lanes.getSecondaryIndex(parent) != 0) {
            return;
        }
        // Example: queue head 10, maxDistance 500: parent 600 is above 510 and goes last, parent
        // 300 goes first; an empty queue counts as head 0.
        if (parent > (long) queue.firstOr(0) + maxDistance) {
            queue.addLast(parent);
        } else {
            queue.addFirst(parent);
        }
    }

}
