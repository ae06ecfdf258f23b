/*
 * Builds an immutable DAG of commits reachable from the local, remote, tracking and auxiliary
 * refs, tracked seed commits and the current tip, and tags each node with TrackingFlags. build
 * registers those starting points, lets TrackingGraphWalker expand the graph, and loads missing
 * commit info. It then sorts nodes so children come before parents, newer first, and pushes flags
 * from children to parents. The resulting order drives select and findPath, while lookups read
 * nodesByCommit and refToCommit. Optional bisect marks are computed beforehand and kept as a
 * MarkSet.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable DAG which models the state of multiple branches.
 * This is typically a merged graph of a local and a remote branch.
 */
public class TrackingGraph {
    static final Logger2 LOG = Log.getLogger("norterex.tracking.graph");

    int revision;
    private final Sha1Digest tip;
    private final CommitRef3 upstream;
    private final CommitRef3 remoteRef;
    private final CommitRef3 extraRef;
    private final CommitRef3 auxRef;
    private final CommitRef3 fetchRef;
    private final int depth;
    private final MarkSet marks;
    private final @NotNull SyncStatusTable repo;
    private final @NotNull BranchState2 location;
    /**
     * Every ref found by RefList plus HEAD, each mapped to the commit it points at; read by
     * commitFor and getKnownCommits.
     */
    private final Map<CommitRef3, Sha1Digest> refToCommit = new HashMap<>();
    /**
     * Union of all flags ever given by addNode; build hands it, minus KEEP, to the walker.
     */
    private final FlagSet changeSet = new FlagSet();
    /**
     * Topological order from build: each node comes before its parents, and a node's index here is
     * its order.
     */
    private final List<TrackingGraphNode> sortedNodes = new ArrayList<>();
    /**
     * Filled only by registerRef, with one node per flag; HEAD and KEEP are added through addNode
     * alone and never appear here.
     */
    private final Map<TrackingFlag, TrackingGraphNode> nodesByFlag = new HashMap<>();

    /**
     * The single node for each commit id, created through getOrCreateNode.
     */
    private final Map<Sha1Digest, TrackingGraphNode> nodesByCommit = new HashMap<>();

    public static TrackingGraph build(
        @Nullable final CommitRef3 localRef,
        @Nullable final CommitRef3 remoteRef,
        @Nullable final CommitRef3 extraRef,
        @NotNull AuxiliaryRefResolver ancestor,
        final int depth,
        @NotNull Repository4 refStorage,
        @NotNull CommitNet commitNet,
        @NotNull CommitInfoLoader infoLoader,
        @Nullable final GitFlowConfig gitFlow,
        @Nullable BisectState bisectInfo, @NotNull NodeCacheDelegate cache, @NotNull Repository6 handle)
        throws GitException
    {
        final List<Sha1Digest> startCommits = new ArrayList<>();
        final MarkSet markSet;
        // MarkSet.compute runs through cache.submit; the one-element array carries its result out
        // of the lambda and is read as soon as submit returns.
        if (bisectInfo != null) {
            final MarkSet[] resultHolder = new MarkSet[1];
            cache.submit(nc -> resultHolder[0] = MarkSet.compute(bisectInfo, cache, handle.getHandle()));
            markSet = resultHolder[0];
        }
        else {
            markSet = MarkSet.empty();
        }
        return commitNet.execute(repository -> {
            // Tracked commits whose info fails to load are left out of the seeds.
            Set<Sha1Digest> seeds = readableCommits(repository, infoLoader);

            CommitRef3 fetchRef = BranchTracking.findTrackingBranch(localRef, repository, gitFlow);

            CommitRef3 auxRef = ancestor.getAuxiliaryRef(localRef, gitFlow);

            final Sha1Digest tip = repository.getLatestCommit();
            // Without a latest commit, no graph is built and the lambda returns null.
            if (tip == null) {
                return null;
            }

            final SyncStatusTable repo = SyncStatusTable.fromSnapshot(repository);
            final TrackingGraph result = new TrackingGraph(tip, localRef, remoteRef, extraRef, auxRef, fetchRef, depth, markSet, repo, repository.getLineage(tip));
            // In bisect mode, only the bisect start ref becomes a start, or HEAD when that ref is
            // not a CommitRef3; remote, tracking and auxiliary refs are not registered.
            if (bisectInfo != null) {
                final CommitRef3 ref = bisectInfo.getStartRef() instanceof CommitRef3 hc3 ? hc3 : CommitRef3.HEAD;
                result.registerRef(ref, TrackingFlag.LOCAL, startCommits, refStorage);
            }
            else {
                result.registerRef(localRef != null ? localRef : CommitRef3.HEAD, TrackingFlag.LOCAL, startCommits, refStorage);
                // The remote ref is used only when a local ref was given; when the local side
                // falls back to HEAD, no REMOTE node exists.
                result.registerRef(localRef != null ? remoteRef : null, TrackingFlag.REMOTE, startCommits, refStorage);
                result.registerRef(fetchRef, TrackingFlag.FETCH, startCommits, refStorage);
                result.registerRef(auxRef, TrackingFlag.ANCESTOR, startCommits, refStorage);
            }
            for (Sha1Digest seedCommit : seeds) {
                // Seeds become start commits flagged KEEP, and KEEP is then taken out of the flag
                // set given to the walker.
                result.addNode(seedCommit, TrackingFlag.KEEP, startCommits);
            }
            final List<HeadInfo> foundRefs = new ArrayList<>();
            RefList.collectRefsFiltered(refStorage, foundRefs, foundRefs, foundRefs, null);

            for (HeadInfo reference : foundRefs) {
                result.refToCommit.put(reference.getRef(), reference.getHead());
            }
            // Put after the found refs, so HEAD always maps to the tip even if RefList reported
            // its own HEAD entry.
            result.refToCommit.put(CommitRef3.HEAD, tip);
            result.addNode(tip, TrackingFlag.HEAD, startCommits);

            final FlagSet flags = FlagSet.remove(result.changeSet, TrackingFlag.KEEP);
            // The walker starts from each distinct start commit and receives the flags and depth.
            repository.visitAll(new HashSet<>(startCommits), new TrackingGraphWalker(result, infoLoader, flags, depth));

            // load commit info for nodes that have none yet
            for (final Sha1Digest commitId : new HashSet<>(result.nodesByCommit.keySet())) {
                // Unlike in readableCommits, a GitException from loadCommit is not caught here and
                // propagates out of the lambda.
                final TrackingGraphNode g = result.nodesByCommit.get(commitId);
                if (g.info == null) {
                    g.info = infoLoader.loadCommit(commitId);
                }
            }

            // count the children of each graphNode
            List<TrackingGraphNode> allGraphNodes = new ArrayList<>(result.nodesByCommit.values());
            // Each node's depth field is reused as a count of its children; after the sort below,
            // it is back to zero for every sorted node.
            for (TrackingGraphNode graphNode : allGraphNodes) {
                for (TrackingGraphNode parent : graphNode.parents) {
                    parent.depth++;
                }
            }

            // Order by descending timestamp
            Set<TrackingGraphNode> leafNodes = new TreeSet<>((o1, o2) -> {
                // Newer commit time comes first, with ties broken by hex id; this relies on every
                // node having info, which the loop above loads.
                int res = -Comparators.compareLongs(o1.info.getCommitTime(), o2.info.getCommitTime());
                if (res != 0) {
                    return res;
                }

                return Comparators.compareNullable(o1.ref.toHexString(), o2.ref.toHexString());
            });

            // Nodes without children are ready first.
            for (TrackingGraphNode graphNode : allGraphNodes) {
                if (graphNode.depth == 0) {
                    leafNodes.add(graphNode);
                }
            }
            // Kahn's algorithm: the newest ready node is taken next, and a parent becomes ready
            // only after all its children are emitted. E.g. after a merge whose parents were
            // committed at times 5 and 7, both become ready and the one at 7 is emitted first.
            while (!leafNodes.isEmpty()) {
                Iterator<TrackingGraphNode> singleLeaf = leafNodes.iterator();
                TrackingGraphNode singleNode = singleLeaf.next();
                singleLeaf.remove();

                result.sortedNodes.add(singleNode);
                for (TrackingGraphNode parent : singleNode.parents) {
                    int pd = --parent.depth;
                    if (pd == 0) {
                        leafNodes.add(parent);
                    }
                }
            }

            // pass flags on to the parents, or only verify them when checking is enabled
            for (TrackingGraphNode node : result.sortedNodes) {
                // Because children come before parents, a node has received flags from all its
                // children before it passes them on, so a single pass reaches every ancestor.
                TrackingGraphNode[] parents = node.parents;
                for (int i = 0; i < parents.length; i++) {
                    TrackingGraphNode parent = parents[i];
                    boolean isFirstParent = i == 0;
                    // With the check enabled, nothing is propagated; the code only asserts that
                    // the walker already set the flags.
                    if (DebugFlags.updateCheckEnabled) {
                        verifyPropagation(node, parent, isFirstParent);
                    }
                    else {
                        propagateFlag(node, parent, isFirstParent);
                    }
                }
            }

            // Nodes on a cycle never reach a zero child count and would be missing here.
            Assertions.assertTrue(result.sortedNodes.size() == allGraphNodes.size());

            for (int i = 0; i < result.sortedNodes.size(); i++) {
                TrackingGraphNode node = result.sortedNodes.get(i);
                // order is the node's sorted position; findPath orders its queue by it and
                // getIndex returns it.
                node.order = i;
            }
            return result;
        });
    }

    private TrackingGraph(@NotNull Sha1Digest tip, @Nullable CommitRef3 upstream,
        @Nullable CommitRef3 remoteRef, @Nullable CommitRef3 extraRef, @Nullable CommitRef3 auxRef,
        @Nullable CommitRef3 fetchRef, int depth, @NotNull MarkSet marks, @NotNull SyncStatusTable repo, @NotNull BranchState2 location)
    {
        this.tip = tip;
        this.upstream = upstream;
        this.remoteRef = remoteRef;
        this.extraRef = extraRef;
        this.auxRef = auxRef;
        this.fetchRef = fetchRef;
        this.depth = depth;
        this.marks = marks;
        this.repo = repo;
        this.location = location;
    }

    public @NotNull Sha1Digest getTip() {
        return tip;
    }

    public @Nullable CommitRef3 getUpstreamRef() {
        return upstream;
    }

    public @Nullable CommitRef3 getRemoteRef() {
        return remoteRef;
    }

    public @Nullable CommitRef3 getExtraRef() {
        return extraRef;
    }

    public @Nullable CommitRef3 getAuxRef() {
        return auxRef;
    }

    public @Nullable CommitRef3 getFetchRef() {
        return fetchRef;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Returns a list of commits starting from the selected head commit, following the first parent only.
     * @param isMatch a filter criterion - each commit must match this
     */
    public List<Sha1Digest> select(@NotNull Collection<TrackingFlag> flags, @NotNull NodeFilter isMatch)
    {
        // Only flags registered through registerRef yield a starting head; other flags contribute
        // none.
        final Set<Sha1Digest> heads = new HashSet<>();
        for (TrackingFlag trackingFlag : flags) {
            final TrackingGraphNode node = nodesByFlag.get(trackingFlag);
            if (node != null) {
                heads.add(node.ref);
            }
        }
        final Set<TrackingGraphNode> openSet = new HashSet<>();
        for (final Sha1Digest sha1Digest : heads) {
            final TrackingGraphNode node = Assertions.requireNotNull(nodesByCommit.get(sha1Digest));
            openSet.add(node);
        }

        final List<Sha1Digest> result = new ArrayList<>();
        // One pass is enough because a first parent comes after its child in sortedNodes. A node
        // failing isMatch is left out of the result but still passes the walk on to its first
        // parent, so the filter never cuts the chain.
        for (TrackingGraphNode node: sortedNodes) {
            if (!openSet.contains(node)) {
                continue;
            }
            if (isMatch.matches(node)) {
                result.add(node.ref);
            }
            if (node.parents.length >= 1) {
                final TrackingGraphNode firstParent = node.parents[0];
                openSet.add(firstParent);
            }
        }
        return result;
    }

    public @Nullable List<Sha1Digest> findPath(@NotNull Sha1Digest source, @NotNull Collection<Sha1Digest> targets) {
        // The queue is ordered by topological position; distinct nodes must have distinct orders,
        // or the TreeSet would treat them as one.
        TreeSet<TrackingGraphNode> openSet = new TreeSet<>(
            (o1, o2) -> {
                Assertions.assertTrue(o1 == o2 || o1.order != o2.order);
                return Integer.compare(o1.order, o2.order);
            }
        );
        TrackingGraphNode g = Assertions.requireNotNull(nodesByCommit.get(source));
        openSet.add(g);

        // Collect predecessor nodes (including distance from source node)
        Map<TrackingGraphNode, NodeIndex> predecessors = new HashMap<>();
        // The source's entry has no predecessor node, which ends the backtracking; index counts
        // the non-first-parent steps taken.
        predecessors.put(g, new NodeIndex());
        while (!openSet.isEmpty()) {
            // Start with lowest position
            TrackingGraphNode currentNode = openSet.first();
            // Taking the lowest order means every child reachable from the source is processed
            // before the node itself, so its predecessor entry is final when it is polled.
            openSet.remove(currentNode);
            // The first target polled wins. The path is rebuilt by following predecessor links
            // back to the source and then reversed, so it runs from source to target.
            if (targets.contains(currentNode.ref)) {
                final List<Sha1Digest> result = new ArrayList<>();
                TrackingGraphNode backTrackNode = currentNode;
                while (backTrackNode != null) {
                    result.add(backTrackNode.ref);
                    final NodeIndex nodeIndex = predecessors.get(backTrackNode);
                    backTrackNode = nodeIndex.node;
                }
                Collections.reverse(result);
                return result;
            }

            final NodeIndex currentNodeIndex = Assertions.requireNotNull(predecessors.get(currentNode));
            TrackingGraphNode[] nodes = currentNode.parents;
            for (int i = 0; i < nodes.length; i++) {
                TrackingGraphNode predecessor = nodes[i];
                openSet.add(predecessor);
                // A step to a first parent costs 0 and a step to any other parent costs 1, so the
                // route with the fewest side-parent hops is kept; on equal cost, the first
                // recorded predecessor stays. E.g. a target two first-parent steps away (cost 0)
                // beats a route through a merge's second parent (cost 1).
                int idx = currentNodeIndex.index + (i == 0 ? 0 : 1);
                NodeIndex nodeIndex = predecessors.get(predecessor);
                if (nodeIndex == null) {
                    nodeIndex = new NodeIndex();
                    predecessors.put(predecessor, nodeIndex);
                }

                if (nodeIndex.node == null || nodeIndex.index > idx) {
                    nodeIndex.node = currentNode;
                    nodeIndex.index = idx;
                }
            }
        }
        // No target can be reached from the source by following parents.
        return null;
    }

    public @NotNull Commit2 refFor(@NotNull Sha1Digest id)
    {
        // The id must be in the graph, or the assertion fails.
        TrackingGraphNode node = Assertions.requireNotNull(nodesByCommit.get(id));
        return node.info;
    }

    public @NotNull PushState getState(final @NotNull Sha1Digest id) {
        final TrackingGraphNode node = nodesByCommit.get(id);
        // Commits outside the graph report PushState.unknown.
        return node != null ? node.pushState : PushState.unknown;
    }

    public @Nullable BranchState2 getLocation(final @NotNull Sha1Digest id) {
        final TrackingGraphNode node = nodesByCommit.get(id);
        // Commits outside the graph report BranchState2.EMPTY.
        return node != null ? node.mode : BranchState2.EMPTY;
    }

    /**
     * All encountered flags in the aggregated super DAG.
     */
    public FlagSet getChangeSet() {
        return changeSet;
    }

    public @Nullable Sha1Digest commitFor(@NotNull CommitRef3 commitRef3) {
        return refToCommit.get(commitRef3);
    }

    public Set<CommitRef3> getKnownCommits() {
        // Returns a copy, so callers cannot change the graph's map.
        return new HashSet<>(refToCommit.keySet());
    }

    public int getIndex(Sha1Digest commitId) {
        TrackingGraphNode node = nodesByCommit.get(commitId);
        // A commit outside the graph makes this throw a NullPointerException.
        return node.order;
    }

    public @NotNull MarkSet getMarks() {
        return marks;
    }

    public @NotNull SyncStatusTable getRepo() {
        return repo;
    }

    public @NotNull BranchState2 getLocationRef() {
        return location;
    }

    /**
     * Returns the existing node for a commit id, or creates and registers one, so each commit has
     * a single node.
     */
    final TrackingGraphNode getOrCreateNode(Sha1Digest node) {
        TrackingGraphNode g = nodesByCommit.get(node);
        if (g == null) {
            g = new TrackingGraphNode(node);
            nodesByCommit.put(node, g);
        }
        return g;
    }

    /**
     * A null ref, or one that refStorage cannot resolve, is skipped silently; registering the same
     * flag twice fails the assertion.
     */
    private void registerRef(@Nullable CommitRef3 ref, @NotNull TrackingFlag flag, @NotNull List<Sha1Digest> startCommits, @NotNull Repository4 refStorage)
    {
        if (ref == null) {
            return;
        }
        final Sha1Digest hash = refStorage.findId(ref);
        if (hash == null) {
            return;
        }
        final TrackingGraphNode g2 = addNode(hash, flag, startCommits);
        Assertions.assertTrue(nodesByFlag.put(flag, g2) == null);
    }

    /**
     * A null id is ignored. Otherwise the id is appended to startCommits once, in first-seen
     * order, and the flag is recorded on the node and in changeSet.
     */
    @Nullable
    private TrackingGraphNode addNode(@Nullable Sha1Digest id, @NotNull TrackingFlag flag, @NotNull List<Sha1Digest> startCommits) {
        if (id == null) {
            return null;
        }
        if (!startCommits.contains(id)) {
            startCommits.add(id);
        }
        final TrackingGraphNode g2 = getOrCreateNode(id);
        g2.flags.addFlag(flag);
        changeSet.addFlag(flag);
        return g2;
    }

    //  ___________ _____ _   _______ _____ _____ _   _ _____ 
    //  | ___ \ ___ \  _  | | | | ___ \  ___/  __ \ | | |  __ \
    //  | |_/ / |_/ / | | | | | | |_/ / |__ | /  \/ | | | |  \/
    //  |  __/|    /| | | | | | |  __/|  __|| |   | | | | | __
    //  | |   | |\ \\ \_/ / |_| | |   | |___| \__/\ |_| | |_\ \
    //  \_|   \_| \_|\___/ \___/\_|   \____/ \____/\___/ \____/

    static void propagateFrom(TrackingGraphNode singleNode) {
        // Pushes flags from one node toward its ancestors, following a parent only when
        // propagateFlag added something to it; each node is handled at most once.
        Set<TrackingGraphNode> processedNodes = new HashSet<>();
        List<TrackingGraphNode> nodes = new ArrayList<>();
        nodes.add(singleNode);
        while (!nodes.isEmpty()) {
            TrackingGraphNode node = nodes.removeFirst();

            if (!processedNodes.add(node)) {
                // Already processed
                continue;
            }

            TrackingGraphNode[] parents = node.parents;
            for (int i = 0; i < parents.length; i++) {
                TrackingGraphNode parent = parents[i];
                boolean changed = propagateFlag(node, parent, i == 0);
                if (changed) {
                    nodes.add(parent);
                }
            }
        }
    }

    /**
     * The first parent receives every flag of the child, and other parents receive only persistent
     * flags; returns true when the parent gained at least one.
     */
    private static boolean propagateFlag(final TrackingGraphNode child, final TrackingGraphNode parent, final boolean isFirstParent)
    {
        boolean changed = false;
        for (TrackingFlag flag : TrackingFlag.ALL_FLAGS) {
            if (child.flags.has(flag)) {
                if (isFirstParent || flag.persistent) {
                    // First parent is able to pass all flags
                    if (!parent.flags.has(flag)) {
                        parent.flags.addFlag(flag);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Asserts that the parent already holds every flag propagateFlag would give it, without
     * changing anything.
     */
    private static void verifyPropagation(TrackingGraphNode child, TrackingGraphNode parent, boolean assertPropagation)
    {
        for (TrackingFlag flag : TrackingFlag.ALL_FLAGS) {
            if (child.flags.has(flag)) {
                if (assertPropagation || flag.persistent) {
                    if (!parent.flags.has(flag)) {
                        Assertions.assertTrue(parent.flags.has(flag));
                    }
                }
            }
        }
    }

    /**
     * Keeps the tracked commits whose info loads; a GitException is logged at debug level and
     * drops that commit.
     */
    private static Set<Sha1Digest> readableCommits(@NotNull final RepositoryView repository, @NotNull final CommitInfoLoader infoLoader) {
        final Set<Sha1Digest> readableCommits = new HashSet<>();
        for (Sha1Digest trackedCommit : repository.getTrackedRefs()) {
            try {
                infoLoader.loadCommit(trackedCommit);
                readableCommits.add(trackedCommit);
            }
            catch (GitException e) {
                LOG.debug(() -> e.getMessage());
            }
        }
        return readableCommits;
    }
}
