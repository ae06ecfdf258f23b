package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks commits propagating local and remote flags from the target's tips and roots, keeping a
 * count of nodes still to be processed so the walk can end early.
 */
public class ReachabilityTracker {

    private static final Logger2 log3 = Log.getLogger("git.node.reachability");
    // Trace reachability process (with additional consistency checks)
    private static boolean
        tracing = DebugFlags.isExpensiveCheckEnabled();

    // Reachability flags of the visited nodes; nodes without stored flags read as empty.
    private final ValueCache flags;

    public static ReachabilityTracker resetCache() {
        return new ReachabilityTracker();
    }

    /**
     * Only the processed count carries over; flags and target start empty.
     */
    public static ReachabilityTracker copy(@NotNull ReachabilityTracker other) {
        final ReachabilityTracker copy = new ReachabilityTracker();
        copy.processed = other.processed;
        return copy;
    }

    private ReachabilityTracker() {
        // Unvisited nodes read as EMPTY, so callers never get null from flags.get().
        flags = new ValueCache((Function<CommitNode3, ReachFlags>) node -> ReachFlags.EMPTY);
        if (log3.isTraceEnabled()) {
            flags.setLogger(log3);
        }
    }

    @NotNull
    private TipSet target2 = new TipSet(
        Collections.emptySet(),
        Collections.emptySet());
    // Root ids of the target that have not been visited yet; null once all have been seen.
    @Nullable // null at start
    private Set pending = new HashSet<>();
    // Ids of the nodes that remain to be visited; only kept when trace logging is enabled.
    @Nullable
    private Set remaining;
    // Expensive trace data
    @Nullable
    private List visited;

    private long processed;
    private int remainingCount;
    private VisitTracker visitTracker;

    public void setTarget(
        @NotNull TipSet newTarget,
        @NotNull NodeSource nodes,
        @NotNull NodeIndexRange source
    ) throws GitException {
        visitTracker = new VisitTracker(source, tracing);
        remaining = log3.isTraceEnabled()
                ? new HashSet<>()
                : null;
        visited = tracing
                ? new ArrayList<>()
                : null;
        flags.containsRange(source);
        // Flags are still reset for the store's range above even when the target is unchanged.
        if (target2.equals(newTarget)) {
            // Unchanged target: the cached flags stay valid
            return;
        }

        // Keeping remoteUnreachable lets an unchanged history keep its result; every other flag is
        // rebuilt by this walk.
        flags.transform((Function<ReachFlags, ReachFlags>) (oldReach) -> oldReach != null
                // Clear all bits except the reachability bit
                ? ReachFlags.of(oldReach.remoteUnreachable, false, false, false)
                : null);

        // Tips that were added or removed are the starting points for changes.
        final Set set = new HashSet<>();
        set.addAll(difference(newTarget.tips, target2.tips));
        set.addAll(difference(target2.tips, newTarget.tips));
        // If the roots changed, all new tips need to be processed again
        if (!newTarget.roots.equals(target2.roots)) {
            set.addAll(newTarget.tips);
        }

        // Each changed tip is queued once; a tip already marked for processing is not counted
        // twice in remainingCount.
        forEachChanged(set, nodes, (BiConsumer<ReachFlags, CommitNode3>) (old, node) -> {
            if (!old.process) {
                flags.put(node, ReachFlags.withProcess(old, true));
                addRemaining(node);
            }
        });

        // Mark the tips of the new target as local before the walk starts.
        forEachChanged(newTarget.tips, nodes, (BiConsumer<ReachFlags, CommitNode3>) (old, node) -> {
            flags.put(node, ReachFlags.withLocal((ReachFlags) flags.get(node)));
        });

        target2 = newTarget;
        // Every root must be reached again before pending becomes null.
        pending = new HashSet<>(target2.roots);
    }

    public CheckMode visit(CommitNode3 node, CommitParentProvider visitor) throws GitException {
        visitTracker.visit(node, visitor);
        if (visited != null) {
            visited.add(node);
        }
        // remainingCount counts nodes flagged process that have not been visited yet.
        if (remainingCount == 0) {
            // No work is left, so the walk could stop.
            return tracing
                // When tracing, `CheckMode.assertions` continues iterating,
                // and `finish()` runs assertions for the visited commits
                ? CheckMode.assertions
                : CheckMode.stop;
        }
        processed++;

        // Missing nodes are skipped without touching their flags.
        if (!consumePending(node)) {
            return CheckMode.regular;
        }

        ReachFlags reach = (ReachFlags) flags.get(node);
        // remoteUnreachable is kept as the inverse of remote once the node is visited.
        if (reach.remoteUnreachable == reach.remote) {
            reach = (ReachFlags) flags.put(node, ReachFlags.withRemoteUnreachable(reach, !reach.remote));
        }
        if (reach.process) {
            reach = (ReachFlags) flags.put(node, ReachFlags.withProcess(reach, false));
            removeRemaining(node);
        }

        final ReachFlags captured = reach;
        visitor.forEachParent(node, (parent, i, p) -> {
            if (!consumePending(parent)) {
                return true;
            }
            ReachFlags r = (ReachFlags) flags.get(parent);
            // The parent inherits the node's remote and local flags.
            if (captured.remote) {
                r = (ReachFlags) flags.put(parent, ReachFlags.withRemote(r));
            }
            if (captured.local) {
                r = (ReachFlags) flags.put(parent, ReachFlags.withLocal(r));
            }
            // A parent that is remote and reachable, or already queued, needs no further
            // processing.
            if ((r.remote && !r.remoteUnreachable) || r.process) {
                return true;
            }
            flags.put(parent, ReachFlags.withProcess(r, true));
            addRemaining(parent);
            return true;
        });
        return CheckMode.regular;
    }

    /**
     * Only checks parents when visited nodes were recorded, which happens only with tracing on.
     */
    public void finish(@NotNull CommitParentProvider visitor) throws GitException {
        // When tracing, no reachable visited node may have a missing or unreachable parent.
        Assertions.assertTrueLazy(remainingCount == 0, () -> "commitsRemaining=" + remainingCount);
        if (visited != null) {
            for (final CommitNode3 node : (List<CommitNode3>) visited) {
                if (node.isMissing() || ((ReachFlags) flags.get(node)).remoteUnreachable) {
                    continue;
                }
                visitor.forEachParent(node, (parent, i, p) -> {
                    Assertions.assertTrue(!parent.isMissing());
                    Assertions.assertTrue(!((ReachFlags) flags.get(parent)).remoteUnreachable);
                    return true;
                });
            }
        }
    }

    public long getKey() {
        return processed;
    }

    public boolean isReachable(CommitNode3 node) {
        return !((ReachFlags) flags.get(node)).remoteUnreachable;
    }

    public int isCached() {
        return flags.size();
    }

    private void forEachChanged(
        Set set,
        @NotNull NodeSource nodes,
        BiConsumer consumer
    ) throws GitException {
        for (final Sha1Digest id : (Set<Sha1Digest>) set) {
            final CommitNode3 node = nodes.findNode(id);
            if (node == null || node.isMissing()) {
                continue;
            }

            consumer.accept(flags.get(node), node);
        }
    }

    /**
     * Returns false only for missing nodes; also marks target roots as remote on first contact.
     */
    private boolean consumePending(@NotNull CommitNode3 node) {
        if (node.isMissing()) {
            // Missing nodes are not processed
            return false;
        }

        if (pending == null) {
            return true;
        }
        final Sha1Digest id = node.getId();
        if (pending != null && pending.contains(id)) {
            // A target root is marked as remote when it is first reached.
            flags.put(node, ReachFlags.withRemote((ReachFlags) flags.get(node)));
            pending.remove(id);
        }

        // Once every root has been reached, later calls skip the set lookup.
        if (pending != null && pending.isEmpty()) {
            pending = null;
        }
        return true;
    }

    private void addRemaining(@NotNull CommitNode3 node) {
        remainingCount++;
        if (remaining == null) {
            return;
        }
        final Sha1Digest id = node.getId();
        log3.trace("Add remaining commit [" + remainingCount + "]: " + id
                + "(" + node.getIndex() + "): " + remaining);
        remaining.add(id);
    }

    private void removeRemaining(@NotNull CommitNode3 node) {
        remainingCount--;
        if (remaining == null) {
            return;
        }
        final Sha1Digest id = node.getId();
        remaining.remove(id);
        log3.trace("Remove remaining commit [" + remainingCount + "]: " + id
                + "(" + node.getIndex() + "): " + remaining);
    }

    /**
     * Elements of set not in set1; a null set counts as empty.
     */
    private static Set difference(@Nullable Set set, @Nullable Set set1) {
        final Set result = (set != null) ? new HashSet<>(set) : new HashSet<>();
        if (set1 != null) {
            result.removeAll(set1);
        }
        return result;
    }
}
