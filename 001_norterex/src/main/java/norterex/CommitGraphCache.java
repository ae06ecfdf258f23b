/*
 * Keeps an in-memory table of commit nodes on top of a repository's commit-graph file and extends
 * it with commits the graph does not cover. updateNodes opens the graph and rebuilds the table
 * when the table is uninitialized or the graph's checksum has changed. It then walks from new tips
 * through parents read from the repository, orders the discovered commits so every parent comes
 * before its children, and gives each new node a generation, an index and parent links. save and
 * walkRoots reopen the graph through openGraphForReading, which refuses to work before the first
 * successful updateNodes or when the graph's checksum differs from the recorded one. The node
 * table and the recorded checksum are the state these methods share.
 */
package norterex;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

class CommitGraphCache extends NodeCache {
    static final Logger2 LOG9 = Log.getLogger("git.node.cache");

    /**
     * The common directory given to the constructor: the commit-graph is opened from here, and
     * updateNodes asserts that the provider's repository has this same common directory.
     */
    private final Path graphPath;
    /**
     * Starts as a placeholder with size -1, which isStale reads as "not loaded yet"; updateNodes
     * swaps in a new table sized from the graph whenever it has to rebuild.
     */
    NodeTable nodes = new NodeTable(-1);
    /**
     * Checksum of the commit-graph seen by the last updateNodes; it is null until then, and
     * openGraphForReading compares every later graph against it.
     */
    private BigInteger graphChecksum;

    /**
     * Set at construction and cleared on the first updateNodes call, so verifyConsistency runs at
     * most once per cache instance.
     */
    private boolean verifyPending;

    /**
     * Returns true only when a commit-graph is present and the replace map loaded from the
     * repository's refs is empty; any IO or read error is logged and gives false.
     */
    public static boolean isGraphConsistent(@NotNull Path repositoryDir) {
        try (CommitGraphReader current = CommitGraphReader.open(repositoryDir)) {
            return current.isPresent() && GitReplaceMap.load(new RefFileStore(repositoryDir, repositoryDir, PackedRefsPathReader.DEFAULT)).isEmpty();
        } catch (IOException | GitReadException e) {
            LOG9.info(e.getMessage());
            return false;
        }
    }

    protected CommitGraphCache(Path commonDir) {
        super(CacheKind.GRAPH, commonDir);

        this.graphPath = commonDir;
        verifyPending = true;
    }

    @Override
    protected boolean isStale() {
        // The table is stale only while it is still the size -1 placeholder created with the
        // field.
        return nodes.size == -1;
    }

    @Override
    protected int getSize() {
        return nodes.getCount();
    }

    @Override
    protected @NotNull NodeIndexRange getGraphData() {
        // The range runs from index 0 up to the table's current max index, so it covers every node
        // indexed so far.
        return new NodeIndexRange(0, nodes.getMaxIndex());
    }

    @Override
    protected void save(SubtreeWalker walker, QueryTask callback) throws GitException {
        // The graph must match the checksum from the last update, or openGraphForReading throws.
        // The callback gets a context whose lookup reads both the node table and this graph
        // reader, and the reader is closed as soon as the callback returns.
        try (CommitGraphReader current = openGraphForReading()) {
            NodeLookup lookup = new NodeLookup(nodes, current, walker);
            WalkContext context = new WalkContext(this, lookup, walker);

            callback.run(context);
        }
    }

    @Override
    protected @NotNull UpdateCounts walkRoots(@NotNull Collection<Sha1Digest> roots,
                                              @NotNull NodeProcessor processor,
                                              @NotNull SubtreeWalker walker) throws GitException {
        // Same checksum rule as save; the lookup built here lets walkFromRoots resolve commits
        // that are in the graph but not yet in the table.
        try (CommitGraphReader graph = openGraphForReading()) {
            NodeLookup lookup = new NodeLookup(nodes, graph, walker);
            return walkFromRoots(roots, processor, lookup);
        }
    }

    @Override
    protected @NotNull UpdateStats updateNodes(@NotNull Collection<Sha1Digest> tips,
                                               @NotNull RepositoryProvider2 provider,
                                               @NotNull BooleanFlag cancellation,
                                               @NotNull CommitProgressListener listener,
                                               boolean shortLog) throws GitException {
        try {
            // The graph is opened directly instead of through openGraphForReading, because this
            // method is where the checksum is first recorded or replaced.
            try (CommitGraphReader graph = CommitGraphReader.open(graphPath)) {
                if (verifyPending) {
                    verifyPending = false;
                    verifyConsistency(graph, provider);
                }

                BigInteger currentChecksum = graph.getChecksum();
                int currentCount = graph.getVersion();

                // A zero checksum means no graph file, so the table is rebuilt on every call while
                // the graph is absent.
                if (BigInteger.ZERO.equals(currentChecksum)) {
                    LOG9.warn("Commit-graph not present (anymore)");
                    nodes = new NodeTable(currentCount);
                }
                else {
                    // A negative size means the table is still the placeholder; a checksum change
                    // after initialization also discards every node, because indices and
                    // generations came from the old graph.
                    if (nodes.size < 0) {
                        // not yet initialized
                        nodes = new NodeTable(currentCount);
                    }
                    else if (graphChecksum != null && !Objects.equals(currentChecksum, graphChecksum)) {
                        // graph has changed
                        LOG9.info("Commit-graph has changed -- resetting nodes (oldSize=" + nodes.size + ";newSize=" + currentCount + ")");
                        nodes = new NodeTable(currentCount);
                    }
                }

                // Recorded before walking, so save and walkRoots accept this graph from now on.
                graphChecksum = currentChecksum;

                GitRepository repository = provider.getRepository();
                Assert.isTrue(repository.getCommonDir().equals(graphPath));

                // added collects tips with no node in the table; parentless collects tips that
                // have a node whose parent links are not set yet.
                Set<Sha1Digest> added = new HashSet<>();
                Set<Sha1Digest> parentless = new HashSet<>();

                for (Sha1Digest id : tips) {
                    CommitNode3 node = nodes.get(id);
                    // Tips that an earlier update marked as skipped (not a commit, or absent) are
                    // ignored on every later update.
                    if (nodes.skipped.contains(id)) {
                        continue;
                    }

                    if (node == null) {
                        added.add(id);
                    }
                    else if (!node.hasParents()) {
                        parentless.add(id);
                    }
                }

                CommitGraphEntry info = new CommitGraphEntry();

                // verify existing parentless
                NodeLookup lookup = new NodeLookup(nodes, graph, SubtreeWalker.forSubtrees(Collections.emptySet()));
                for (Sha1Digest id : parentless) {
                    CommitNode3 node = lookup.get(id);
                    Assert.isTrue(node.hasParents());
                    if (node.isMissing()) {
                        LOG9.error("Node '" + id + "' was expected to exist in the graph, but didn't.");
                    }
                }

                // Every tip becomes a root, including skipped ones and ones that were already
                // known.
                nodes.roots.addAll(tips);

                // Nothing new to index, so the stats report zero changes but still carry the
                // checksum and roots.
                if (added.isEmpty()) {
                    return new UpdateStats(0, 0, 0, 0, currentChecksum, nodes.roots);
                }

                if (shortLog) {
                    for (Sha1Digest id : added) {
                        LOG9.debug("new root: " + id);
                    }
                }

                Set<Sha1Digest> missingParents = new HashSet<>();
                // Shallow commits whose object is absent are skipped. Each parent of a shallow
                // commit that is not a commit object in the repository is collected and, in
                // short-log mode, logged.
                for (Sha1Digest id : repository.getShallowCommits()) {
                    CommitData shallowObject;

                    try {
                        shallowObject = repository.readCommitObject(id, true, false);
                    } catch (MissingObjectException2 ignored) {
                        if (shortLog) {
                            LOG9.debug("shallow commit missing: " + id);
                        }
                        continue;
                    }

                    for (Sha1Digest parent : shallowObject.getParents()) {
                        if (!repository.hasObjectOfType(parent, ObjectType.commit)) {
                            missingParents.add(parent);
                            if (shortLog) {
                                LOG9.debug("expected missing: " + parent);
                            }
                        }
                    }
                }

                // commitWalk is a first-in first-out queue for a breadth-first walk toward
                // parents; visited holds exactly one entry per commit id, shared by every child
                // that reaches it.
                List<CommitUpdateEntry> commitWalk = new ArrayList<>();
                Map<Sha1Digest, CommitUpdateEntry> visited = new HashMap<>();

                for (Sha1Digest id : added) {
                    // A tip that the graph does not know is read from the repository; if that
                    // fails because of a wrong type or an absent object, it is recorded in
                    // nodes.skipped and is never queued.
                    if (!graph.fillCommitInfo(id, info)) {
                        // probably
                        //     * new commit
                        //     * submodule id
                        //     * unknown id

                        try {
                            // readCommitObject throws UnexpectedTypeException undeclared; this keeps the catch clause valid
                            if (false) throw (UnexpectedTypeException) null;
                            repository.readCommitObject(id, true, false);
                        }
                        catch (UnexpectedTypeException ex) {
                            LOG9.debug(ex.getMessage());
                            nodes.skipped.add(id);
                            continue;
                        }
                        catch (MissingObjectException2 ex) {
                            logDebug(ex.getMessage());
                            nodes.skipped.add(id);
                            continue;
                        }
                    }

                    CommitUpdateEntry entry = visited.computeIfAbsent(id, k -> new CommitUpdateEntry(id));
                    entry.node = nodes.get(id);

                    if (shortLog) {
                        LOG9.trace("add to queue: " + entry);
                    }
                    commitWalk.add(entry);
                }

                // Once any tip is queued, both collections are non-empty, so the assertions check
                // that they are empty together.
                if (visited.isEmpty() || commitWalk.isEmpty()) {
                    Assert.isTrue(visited.isEmpty());
                    Assert.isTrue(commitWalk.isEmpty());

                    return new UpdateStats(0, 0, 0, 0, currentChecksum, nodes.roots);
                }

                // walk new part of graph
                while (!commitWalk.isEmpty()) {
                    // Taking from the front keeps the walk breadth-first; a shared parent can be
                    // queued once per child.
                    CommitUpdateEntry entry = commitWalk.removeFirst();
                    if (shortLog) {
                        LOG9.trace("dequeue commit: " + entry);
                    }

                    // The processed flag turns the second and later copies of a queued entry into
                    // no-ops.
                    if (entry.processed) {
                        if (shortLog) {
                            LOG9.trace(" ... already processed");
                        }
                        continue;
                    }
                    entry.processed = true;

                    // A fresh entry has neither a time nor parents yet; both are set only below.
                    Assert.isTrue(entry.commitTime == 0);
                    Assert.isTrue(entry.parents == null);

                    CommitNode3 node = nodes.get(entry.commit);
                    // A commit already in the table stops the walk at that point and becomes a
                    // starting point for the ordering below. If it is marked missing but the
                    // repository now returns its commit object, the walk aborts with a
                    // GitException.
                    if (node != null) {
                        // shortcut for already indexed subgraphs
                        if (shortLog) {
                            LOG9.debug("  ... node " + node.getId() + " already exists (" + node.getIndex() + ")");
                        }
                        entry.node = node;
                        if (node.isMissing()) {
                            if (shortLog) {
                                LOG9.debug("  ... and is marked as missing");
                            }

                            try {
                                repository.readCommitObject(entry.commit, true, true);
                                throw new GitException(
                                        "Node '" + entry.commit.toHexString() + "' is marked as missing but commit exists in repository",
                                        "This could be a rare, temporary problem which is caused by the repository being massively changed in the background (e.g. when restoring a backup).\n\nIf the problem remains reproducible or happens more frequently, please report to support@vendor.example."
                                );
                            } catch (MissingObjectException2 ignored) {
                            }
                        }
                        continue;
                    }

                    // A commit covered by the commit-graph keeps parents null and records only its
                    // time, because its ancestry is resolved later through the lookup and not
                    // walked here.
                    if (graph.fillCommitInfo(entry.commit, info)) {
                        // present in the commit-graph: only the time is taken
                        entry.parents = null;
                        entry.commitTime = info.getCommitTime();
                        continue;
                    }

                    CommitData data;
                    try {
                        // If the commit object is absent, the entry is flagged missing and parents
                        // stay null, so it becomes a starting point of the ordering with no
                        // parents.
                        data = repository.readCommitObject(entry.commit, true, true);
                    } catch (MissingObjectException2 ex) {
                        entry.missing = true;
                        if (shortLog) {
                            LOG9.debug("  ... set " + entry.commit + " missing");
                            LOG9.debug(ex.getMessage(), ex);
                        }
                        continue;
                    }

                    List<Sha1Digest> parents = data.getParents();
                    entry.parents = new CommitUpdateEntry[parents.size()];

                    for (int i = 0; i < entry.parents.length; i++) {
                        Sha1Digest parentId = parents.get(i);

                        // Sharing CommitUpdateEntry instances through visited makes a commit reached by
                        // several children a single entry with several child links.
                        entry.parents[i] = visited.computeIfAbsent(parentId, k -> new CommitUpdateEntry(parentId));
                    }

                    entry.commitTime = data.getCommitTime();

                    // Each parent is linked both ways: it is added to this entry's pendingParents
                    // and this entry is added to its children. The ordering below releases a child
                    // only after all of its pending parents have been emitted.
                    for (CommitUpdateEntry parent : entry.parents) {
                        entry.pendingParents.add(parent);
                        parent.children.add(entry);
                        commitWalk.add(parent);
                        if (shortLog) {
                            LOG9.trace("  ... enqueue commit parent " + parent.commit);
                        }
                    }

                    // The commit time is multiplied by 1000 for the listener; for example,
                    // 1600000000 becomes 1600000000000.
                    listener.processing(entry.commit, 1000L * entry.commitTime);
                }

                // Entries are ordered oldest commit time first, with ties broken by hex id. The
                // assertion checks that two distinct entries never compare as equal, since a
                // TreeSet would silently drop one of them.
                SortedSet<CommitUpdateEntry> walkQueue = new TreeSet<>((first, second) -> {
                    int cmp = Comparators.compareLongs(first.commitTime, second.commitTime);
                    if (cmp == 0) {
                        cmp = first.commit.toHexString().compareTo(second.commit.toHexString());
                    }

                    Assert.isTrue(cmp != 0 || first == second);

                    return cmp;
                });

                // Entries with a known node, with parents still null (graph-only or missing), or
                // with zero parents have nothing pending, so they start the ordering; each of them
                // must have been dequeued by the walk.
                for (CommitUpdateEntry entry : visited.values()) {
                    if (entry.node != null || entry.parents == null || entry.parents.length == 0) {
                        Assert.isTrue(entry.processed);
                        if (shortLog) {
                            LOG9.debug("origin: " + entry.commit);
                        }
                        walkQueue.add(entry);
                    }
                }

                List<CommitUpdateEntry> sortedWalk = new ArrayList<>();

                // Kahn-style topological sort: the earliest ready entry is emitted, then each
                // child whose last pending parent this was becomes ready. Every entry in
                // sortedWalk therefore comes after all of its parents.
                while (!walkQueue.isEmpty()) {
                    CommitUpdateEntry entry = walkQueue.first();
                    walkQueue.remove(entry);
                    if (shortLog) {
                        LOG9.trace("dequeue root/enqueue sorted: " + entry.commit);
                    }
                    sortedWalk.add(entry);
                    // The loop iterates over a copy because it removes entries from entry.children
                    // inside the loop.
                    for (CommitUpdateEntry child : new ArrayList<>(entry.children)) {
                        Assert.isTrue(child.processed);
                        entry.children.remove(child);
                        child.pendingParents.remove(entry);
                        if (child.pendingParents.isEmpty()) {
                            walkQueue.add(child);
                            if (shortLog) {
                                LOG9.trace("  ... enqueue root child: " + child.commit);
                            }
                        }
                    }
                }

                // change counts nodes created here; heads counts sorted entries that were not
                // already complete nodes.
                int change = 0;
                int heads = 0;

                for (CommitUpdateEntry entry : sortedWalk) {
                    if (shortLog) {
                        LOG9.trace("process sorted: " + entry.commit);
                    }

                    // Nodes whose parents are already filled in the table are left untouched.
                    if (entry.node != null && entry.node.hasParents()) {
                        // already filled, don't overwrite
                        continue;
                    }

                    heads++;

                    // Graph-only and missing entries get their node from the lookup, so children
                    // later in sortedWalk find a non-null parent node.
                    if (entry.parents == null) {
                        // already in graph
                        entry.node = lookup.get(entry.commit);
                        continue;
                    }

                    int discoveredParentCount = entry.parents.length;
                    CommitNode3[] parents = new CommitNode3[discoveredParentCount];

                    for (int i = 0; i < parents.length; i++) {
                        // Every parent precedes this entry in sortedWalk, so its node has already
                        // been set.
                        parents[i] = Assert.requireNotNull(entry.parents[i].node);
                    }

                    CommitNode3 node = nodes.getOrCreate(entry.commit);

                    // Generation is one more than the highest parent generation, and the index is
                    // the table's next free one. Parents are split into first, second and the
                    // rest; for example, with parents p0, p1 and p2 this gives p0, p1 and [p2],
                    // and with a single parent the second and rest are null.
                    node.initData(computeGeneration(entry.missing, parents), entry.commitTime, entry.missing);
                    node.initIndex(nodes.getNextIndex());
                    node.initParents(
                            parents.length >= 1 ? parents[0] : null,
                            parents.length >= 2 ? parents[1] : null,
                            parents.length >= 3 ? Arrays.copyOfRange(parents, 2, parents.length) : null
                    );

                    entry.node = node;

                    change++;
                }

                // verify node-graph
                if (DebugFlags.isExpensiveCheckEnabled()) {
                    // The invariant check runs only when expensive checks are enabled; its count
                    // is discarded.
                    countCommitNodes();
                }

                return new UpdateStats(nodes.getCount(), heads, change, added.size(), currentChecksum, nodes.roots);
            }
        } catch (IOException | IllegalArgumentException e) {
            // IO and argument errors from reading the graph or repository are rethrown wrapped in
            // a GitException.
            throw new GitException(e);
        }
    }

    private void verifyConsistency(@NotNull CommitGraphReader graph, @NotNull RepositoryProvider2 provider) throws IOException, MissingObjectException2, UnexpectedTypeException {
        // A null limit turns verification off, and so does a graph with more commits than the
        // limit.
        Integer limit = getVerifySizeLimit();
        if (limit == null || graph.getAllCommits().size() > limit) {
            // no verification
            return;
        }

        LOG9.warn("Verifying consistency between commit-graph and repository -- this may take some time.");
        long start = System.currentTimeMillis();
        // Duplicate parents in a commit are only logged, but a parent list that differs between
        // the commit and the graph aborts with a LocalizedException.
        graph.verify(
                provider.getRepository(),
                id -> LOG9.warn("Detected duplicate parents for '" + id + "'"),
                key -> {
                    throw new LocalizedException("inconsistentParents: id=" + key.id + ";commitParents=" + key.commitParents + ";graphParents=" + key.graphParents);
                }
        );
        long end = System.currentTimeMillis();
        LOG9.warn("Verifying consistency for '" + graphPath + "' took " + (end - start) + "ms.");
    }

    private @NotNull UpdateCounts walkFromRoots(@NotNull Collection<Sha1Digest> roots,
                                                @NotNull NodeProcessor processor,
                                                @NotNull NodeLookup lookup) throws GitException {
        // Root ids that repeat are looked up only once, and roots that resolve to missing nodes
        // are logged and left out of the walk.
        assertCached(roots);

        Set<Sha1Digest> visitedIds = new HashSet<>();
        Set<CommitNode3> visitedRoots = new HashSet<>();

        for (Sha1Digest root : roots) {
            if (visitedIds.add(root)) {
                CommitNode3 node = lookup.get(root);

                if (node.isMissing()) {
                    logDebug("Root commit '" + root + "' not found -- probably it's no commit object?");
                    continue;
                }

                visitedRoots.add(lookup.idOf(node));
            }
        }

        // The walker visits the collected root nodes over the whole index range from 0 to the max
        // index, passing each node to the processor.
        CommitWalker gen = CommitWalker.create(
                visitedRoots,
                lookup,
                new NodeIndexRange(0, nodes.getMaxIndex()),
                processor
        );

        logInfo("Generation-order walk of " + gen.getVisitCount() + " nodes with " + gen.getBatchCount() + " time inconsistencies");

        return new UpdateCounts(nodes.getCount(), gen.getVisitCount());
    }

    /**
     * Asserts the table's invariants for each node whose parents are set: a missing node has no
     * parents, and otherwise its index is in range and unique. Each parent with parents set must
     * be the table's own node for that id and have a strictly lower generation. The return value
     * counts every node, including ones whose parents are not set.
     */
    private int countCommitNodes() {
        int nodeCount = 0;
        Set<Integer> indices = new HashSet<>();

        for (CommitNode3 commitNode : nodes.allNodes()) {
            nodeCount++;

            if (!commitNode.hasParents()) {
                continue;
            }

            if (commitNode.isMissing()) {
                Assert.isTrue(commitNode.countParents() == 0);
            }
            else {
                int gen = commitNode.getGeneration();
                int index = commitNode.getIndex();

                // index is within nodes
                Assert.isTrue(nodes.getMinIndex() <= index && index <= nodes.getMaxIndex());

                // added to indices
                Assert.isTrue(indices.add(index));

                // gen(A) > gen(B) if parent(A, B)
                for (CommitNode3 parent : CommitNode3.parentsOf(commitNode)) {
                    if (parent.hasParents()) {
                        Sha1Digest parentId = parent.requireId();
                        Assert.isTrue(parent == nodes.get(parentId));
                        Assert.isTrue(gen > parent.getGeneration());
                    }
                }
            }
        }

        return nodeCount;
    }

    /**
     * Throws before the first updateNodes (no recorded checksum) and when the graph file's
     * checksum no longer matches the recorded one.
     */
    private CommitGraphReader openGraphForReading() throws GitException {
        CommitGraphReader currentGraph;

        try {
            currentGraph = CommitGraphReader.open(graphPath);
        }
        catch (IOException e) {
            throw new GitException(e);
        }

        if (graphChecksum == null) {
            throw new GitException("Cache has not yet been updated/initialized.");
        }
        if (!Objects.equals(currentGraph.getChecksum(), graphChecksum)) {
            throw new GitException("Commit-graph was changed during operation.");
        }

        return currentGraph;
    }

    /**
     * A missing commit gets generation 0 and must have no parents. Otherwise the result is 1 + the
     * highest parent generation; for example, a root commit gets 1, and parents at generations 3
     * and 5 give 6.
     */
    private static int computeGeneration(boolean missing, CommitNode3[] parents) {
        if (missing) {
            Assert.isTrue(parents == null || parents.length == 0);
            return 0;
        }

        int gen = 0;

        for (CommitNode3 parent : parents) {
            gen = Math.max(gen, getGeneration(parent));
        }

        return gen + 1;
    }

    private static int getGeneration(@NotNull CommitNode3 node) {
        int gen = node.getGeneration();

        // A parent's generation must be 0 only when it is missing and otherwise at least 1, which
        // keeps every computed generation above each of its parents.
        Assert.isTrue(node.isMissing() && gen == 0 || gen >= 1);

        return gen;
    }
}
