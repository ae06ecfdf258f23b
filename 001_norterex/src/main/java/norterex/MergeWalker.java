/*
 * Takes commits one at a time through walk to find two target commits, tags each commit with the
 * side it leads to, and reports when the outcome is settled. A ValueCache keyed by node index
 * holds each node's MergeSide. A walked node's side is pushed onto its parents, and a node reached
 * from both sides is merged to BASE. Counters track nodes tagged LOCAL or REMOTE that are not yet
 * walked under that tag. init must run before walk, because it creates the lists and resets the
 * counters.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeWalker {

    public static MergeWalker create() {
        return new MergeWalker();
    }

    /**
     * Carries over only the step count; the new walker still needs init before walking.
     */
    public static MergeWalker copy(@NotNull MergeWalker other) {
        final MergeWalker copy = new MergeWalker();

        copy.steps = other.steps;

        return copy;
    }

    public void init(
        @Nullable Sha1Digest localTarget,
        @Nullable Sha1Digest remoteTarget,
        @NotNull NodeIndexRange source
    ) {
        if (localTarget == null || remoteTarget == null) {
            localTarget = null;
            remoteTarget = null;
            // NOTE: If only one is `null`, we immediately cancel the other
            //       to prevent collecting local or remote nodes in vain.
        }
        cache = new ValueCache();
        // Reserves cache slots for the index range of the nodes about to be walked.
        cache.containsRange(source);
        this.localTarget = localTarget;
        this.remoteTarget = remoteTarget;
        localNodes = new ArrayList<>();
        remoteNodes = new ArrayList<>();
        localFound = null;
        remoteFound = null;
        done = false;
        localCount = 0;
        remoteCount = 0;
    }

    private ValueCache cache = new ValueCache();
    private List localNodes;
    private List remoteNodes;
    @Nullable
    private Sha1Digest localTarget;
    @Nullable
    private Sha1Digest remoteTarget;
    @Nullable
    private CommitNode3 localFound;
    @Nullable
    private CommitNode3 remoteFound;
    private int localCount;
    private int remoteCount;
    private boolean done;
    private long steps;

    public CheckMode walk(
        CommitNode3 node,
        CommitParentProvider visitor
    ) throws GitException {
        // done stays true once set, so every later call returns stop at once.
        done |= isSettled();
        if (done) {
            return CheckMode.stop;
        }

        final MergeSide cached = (MergeSide) cache.get(node);
        // The node's side is its own target tag, if it has one, merged with whatever its children
        // already pushed into the cache.
        final MergeSide side = resolveSide(cached, classify(node), node, cache);
        // Each counter moves by how the node's tag changed. For example, a cached LOCAL that now
        // resolves to BASE gives localDelta -1.
        localCount += localDelta(cached, side);
        remoteCount += remoteDelta(cached, side);

        if (side != null) {
            // A non-null side spreads to every parent. A parent tagged REMOTE that receives LOCAL
            // becomes BASE, and remoteCount drops by one.
            visitor.forEachParent(node, (parent, i, p) -> {
                final MergeSide cachedParent = (MergeSide) cache.get(parent);
                final MergeSide parentSide = resolveSide(cachedParent, side, parent, cache);
                localCount += localDelta(cachedParent, parentSide);
                remoteCount += remoteDelta(cachedParent, parentSide);
                return true;
            });
        }
        if (side == MergeSide.LOCAL) {
            localNodes.add(node);
            // The node is now walked under LOCAL, so it leaves the count of LOCAL nodes still
            // waiting.
            localCount--;
        }
        if (side == MergeSide.REMOTE) {
            remoteNodes.add(node);
            remoteCount--;
        }

        steps++;
        done |= isSettled();
        return done ? CheckMode.stop : CheckMode.regular;
    }

    @Nullable
    public CommitNode3 getLocalFound() {
        return localFound;
    }

    @Nullable
    public CommitNode3 getRemoteFound() {
        return remoteFound;
    }

    public List getLocalNodes() {
        return Collections.unmodifiableList(localNodes);
    }

    public List getRemoteNodes() {
        return Collections.unmodifiableList(remoteNodes);
    }

    public long getSteps() {
        return steps;
    }

    public int getCacheSize() {
        return cache.size();
    }

    /**
     * Asserts that every LOCAL or REMOTE tag added during the walk was balanced by a walk or a
     * merge.
     */
    public void verify() {
        Assertions.assertTrue(localCount == 0);
        Assertions.assertTrue(remoteCount == 0);
    }

    /**
     * Targets are nulled as they are found, so this holds only after both were found, or both were
     * cleared in init, and no one-sided node is still waiting.
     */
    private boolean isSettled() {
        return localCount == 0 && remoteCount == 0
                && remoteTarget == null
                && localTarget == null;
    }

    @Nullable
    private MergeSide classify(@NotNull CommitNode3 node) {
        final Sha1Digest id = node.getId();
        final boolean local = localTarget != null && Objects.equals(id, localTarget);
        final boolean remote = remoteTarget != null && Objects.equals(id, remoteTarget);

        if (local && remote) {
            localTarget = null;
            remoteTarget = null;
            localFound = node;
            remoteFound = node;
            return MergeSide.BASE;
        }
        if (local) {
            localTarget = null;
            localFound = node;
            return MergeSide.LOCAL;
        }
        if (remote) {
            remoteTarget = null;
            remoteFound = node;
            return MergeSide.REMOTE;
        }
        return null;
    }

    /**
     * Returns +1 when a node enters REMOTE, -1 when it leaves REMOTE, and 0 otherwise; localDelta
     * does the same for LOCAL.
     */
    private static int remoteDelta(MergeSide before, @Nullable MergeSide after) {
        if (before != MergeSide.REMOTE && after == MergeSide.REMOTE) {
            return 1;
        }
        if (before == MergeSide.REMOTE && after != MergeSide.REMOTE) {
            return -1;
        }
        return 0;
    }

    private static int localDelta(MergeSide before, @Nullable MergeSide after) {
        if (before != MergeSide.LOCAL && after == MergeSide.LOCAL) {
            return 1;
        }
        if (before == MergeSide.LOCAL && after != MergeSide.LOCAL) {
            return -1;
        }
        return 0;
    }

    @Nullable
    private static MergeSide resolveSide(
        @Nullable MergeSide cached,
        @Nullable MergeSide next,
        @NotNull CommitNode3 node,
        @NotNull ValueCache cache
    ) {
        // Merging rule: an untagged node takes next. LOCAL meeting REMOTE or BASE becomes BASE,
        // and so does REMOTE meeting LOCAL or BASE. Otherwise the cached tag stays, so BASE never
        // reverts.
        if (cached == null) {
            if (next != null) {
                return (MergeSide) cache.put(node, next);
            }
            return null;
        } else if (cached == MergeSide.LOCAL && (next == MergeSide.REMOTE || next == MergeSide.BASE)) {
            return (MergeSide) cache.put(node, MergeSide.BASE);
        } else if (cached == MergeSide.REMOTE && (next == MergeSide.LOCAL || next == MergeSide.BASE)) {
            return (MergeSide) cache.put(node, MergeSide.BASE);
        } else {
            return (MergeSide) cache.put(node, cached);
        }
    }
}
