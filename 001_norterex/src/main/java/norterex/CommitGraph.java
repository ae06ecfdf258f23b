/*
 * Holds the commit nodes of one repository log view, along with refs, stashes and display data,
 * and turns them into an ordered, laid-out row list. A layout pass first runs computeLayoutNodes.
 * It renumbers the nodes, pulls out stash groups and ref nodes, orders the rest through
 * CommitLanes and a topological or configured sort, and then puts the ref and stash nodes back.
 * verifyOrder then checks that every node returned by getChildren sits later and lists the node
 * among its dependents. layoutGraph hands that list to CommitListBuilder and setLayoutNodes, which
 * rebuilds the lookup maps, picks the head node and bumps the version. Positions, fresh and
 * pending flags and tree state are mutated on the nodes themselves, so passes over the same nodes
 * share that state.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor fixes every input. Only layoutNodes, selectedNode, version, workingTree and the
 * two lookup maps change afterwards, and only during layout passes.
 */
public class CommitGraph {
    /**
     * Maps commit id to node for the current layout list and is rebuilt by setLayoutNodes. Nodes
     * whose commit id is null share the HashMap null key, so the last of them wins.
     */
    private final Map nodesByCommit;
    /**
     * Holds nodes reached through getChildren but not in the layout list. It is keyed by getKey
     * rather than getCommitId, and findNode consults it only when withAux is set.
     */
    private final Map auxNodesByCommit;
    @NotNull
    private final RepoPaths repository;
    private final RefSets refs;
    /**
     * True when the graph was built as a full graph, or when no node returned by getChildren lies
     * outside the node list.
     */
    private final boolean closed;
    /**
     * When there is no filter, layout also extracts ref nodes and reroutes the remaining nodes;
     * with a filter both steps are skipped.
     */
    private final boolean hasNodeFilter;
    private final boolean fullLayout;
    /**
     * Taken from the node list at construction, so it can differ from getLayoutSize, for example
     * once a working-tree node has been prepended.
     */
    private final int nodeCount;
    private final List nodes;
    @Nullable
    private final TargetLabelKey filter;
    private final MultiMap stashes;
    private final Set hiddenCommits;
    private final GraphRefSnapshot sortOrder;
    private final WorkingTreePrepender workingTreeSupplier;
    private final LogUpdater workingTreeOptions;
    private final ConnectorHints options;
    private final Set auxCommits;
    @NotNull
    private final IssueLinkResult statusProvider;
    @NotNull
    private final CommentContext sorter;
    @NotNull
    private final BranchState2 colorScheme;
    @Nullable
    private final SubtreeLogResult mergeInfo;
    @NotNull
    private final CommitNetIndex routeFinder;
    @NotNull
    private final RepositoryState textMeasurer;
    @Nullable
    private final HeadReader selectedCommit;
    /**
     * Null until the first setLayoutNodes call; isLaidOut, getLayoutSize and getLayoutNodes all
     * depend on that.
     */
    private List layoutNodes;
    @Nullable
    private CommitNode selectedNode;
    /**
     * Incremented on every setLayoutNodes call, so a changed value means a new layout was
     * installed.
     */
    private int version;
    @Nullable
    private RefSelector workingTree;
    private static final Logger2 log = Log.getLogger("norterex.log.graph");
    private static final Logger2 statisticsLog = Log.getLogger("norterex.statistics.log.graph.layout");
    /**
     * When unset, no dumps are written. A path that is not a directory only logs an error during
     * layout.
     */
    private static final String debugDir = SystemProperties.getString("log.graph.layout.debugDir", null);
    /**
     * These thresholds are passed to GraphDebugDumper. Each is clamped to 0..Integer.MAX_VALUE,
     * with defaults of 0, 0 and 250.
     */
    private static final int debugMinActiveConnectors = SystemProperties.getInt("log.graph.layout.debugMinActiveConnectors", 0, Integer.MAX_VALUE, 0);
    private static final int debugMinInactiveConnectors = SystemProperties.getInt("log.graph.layout.debugMinInactiveConnectors", 0, Integer.MAX_VALUE, 0);
    private static final int debugLimit = SystemProperties.getInt("log.graph.layout.debugLimit", 0, Integer.MAX_VALUE, 250);
    /**
     * Read by appendNodes: when true, ref nodes go to the top of the list instead of just above
     * their first target.
     */
    private static final BooleanProperty layoutProperties = new WtNodesTopmostProperty();

    public GraphRefSnapshot getRefSnapshot() {
        return this.sortOrder;
    }

    @Nullable
    public TargetLabelKey getFilter() {
        return this.filter;
    }

    @Nullable
    public RefSelector getWorkingTree() {
        return this.workingTree;
    }

    /**
     * Builds an empty graph that counts as closed, because fullGraph is true. It is already laid
     * out with an empty list, so isLaidOut is true and the version is 1 right away.
     */
    public static CommitGraph create(@NotNull RepoPaths repository) {
        CommitGraph result = new CommitGraph(repository, Collections.emptyList(), new RefSets(Collections.emptySet(), Collections.emptySet(), Collections.emptySet()), true, (TargetLabelKey)null, true, MultiMap.newSetMultimap(), Collections.emptySet(), GraphRefSnapshot.empty(), WorkingTreePrepender.EMPTY, LogUpdater.EMPTY, ConnectorHints.noHints(), Collections.emptySet(), IssueLinkResult.none(), CommentContext.of(MultiMap.newOrderedMultimap(), TagGroupingConfig.EMPTY, LimitSettings.ofGroupedLimit(Integer.MAX_VALUE)), BranchState2.EMPTY, (SubtreeLogResult)null, CommitNetIndex.EMPTY, RepositoryState.NORMAL, (HeadReader)null);
        result.setLayoutNodes(new ArrayList<>(), (node) -> {
            return false;
        });
        return result;
    }

    /**
     * Returns true as soon as one layout node passes an enabled test: having a label source when
     * nodesWithLabel is set, or being selectable when nodesWithCommit is set. With both flags
     * false the loop runs to the end and returns false. getLayoutNodes requires the graph to be
     * laid out already.
     */
    public static boolean canNavigate(@Nullable CommitGraph graph, boolean nodesWithLabel, boolean nodesWithCommit) {
        if (graph == null) {
            return false;
        } else {
            Iterator iterator = graph.getLayoutNodes().iterator();

            CommitNode node;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                node = (CommitNode)iterator.next();
            } while((!nodesWithLabel || node.getLabelSource() == null) && (!nodesWithCommit || !node.isSelectable()));

            return true;
        }
    }

    /**
     * Starts from every node and drops each node that has at least one entry in getChildren but
     * none of them fresh; nodes without children always stay. Example: A with children B (fresh)
     * and C stays, while D whose only child E is not fresh is removed.
     */
    public static Set getVisibleNodes(@NotNull CommitGraph graph) {
        Set result = new HashSet(graph.nodes);
        Iterator iterator = graph.nodes.iterator();

        while(true) {
            while(true) {
                CommitNode node;
                List kids;
                do {
                    if (!iterator.hasNext()) {
                        return result;
                    }

                    node = (CommitNode)iterator.next();
                    kids = node.getChildren();
                } while(kids.isEmpty());

                boolean anyKidFresh = false;
                Iterator kidIterator = kids.iterator();

                while(kidIterator.hasNext()) {
                    CommitNode kid = (CommitNode)kidIterator.next();
                    anyKidFresh |= kid.isFresh();
                }

                if (!anyKidFresh) {
                    result.remove(node);
                }
            }
        }
    }

    /**
     * Asserts that no node occurs twice, since HashSet.add returns false for a repeat.
     */
    public static void assertDistinct(List nodes) {
        Set history = new HashSet();
        Iterator iterator = nodes.iterator();

        while(iterator.hasNext()) {
            CommitNode node = (CommitNode)iterator.next();
            Assertions.assertTrue(history.add(node));
        }

    }

    /**
     * Stores the inputs as given, without copying the node list. closed and nodeCount are derived
     * here from the list as it is at this moment.
     */
    protected CommitGraph(@NotNull RepoPaths repository, List nodes, @NotNull RefSets refs, boolean fullGraph, @Nullable TargetLabelKey filter, boolean fullLayout, MultiMap stashes, Set hiddenCommits, @NotNull GraphRefSnapshot sortOrder, @NotNull WorkingTreePrepender workingTreeSupplier, @NotNull LogUpdater workingTreeOptions, @NotNull ConnectorHints options, @NotNull Set auxCommits, @NotNull IssueLinkResult statusProvider, @NotNull CommentContext sorter, @NotNull BranchState2 colorScheme, @Nullable SubtreeLogResult mergeInfo, @NotNull CommitNetIndex routeFinder, @NotNull RepositoryState textMeasurer, @Nullable HeadReader selectedCommit) {
        this.nodesByCommit = new HashMap();
        this.auxNodesByCommit = new HashMap();
        this.repository = repository;
        this.refs = refs;
        // hasNoExternalConnections is evaluated only when fullGraph is false.
        this.closed = fullGraph || hasNoExternalConnections(nodes);
        this.hasNodeFilter = filter != null;
        this.fullLayout = fullLayout;
        this.nodeCount = nodes.size();
        this.nodes = nodes;
        this.filter = filter;
        this.stashes = stashes;
        this.hiddenCommits = hiddenCommits;
        this.sortOrder = sortOrder;
        this.workingTreeSupplier = workingTreeSupplier;
        this.workingTreeOptions = workingTreeOptions;
        this.options = options;
        this.auxCommits = auxCommits;
        this.statusProvider = statusProvider;
        this.sorter = sorter;
        this.colorScheme = colorScheme;
        this.mergeInfo = mergeInfo;
        this.routeFinder = routeFinder;
        this.textMeasurer = textMeasurer;
        this.selectedCommit = selectedCommit;
    }

    /**
     * Runs one full layout pass. It computes the ordered node list, checks that the list is closed
     * under getChildren (fresh nodes excepted) and under getDependents, optionally sets up a debug
     * dumper, resets each node's tree state, builds rows with CommitListBuilder and installs the
     * result. A preliminary pass must run on the SWT thread.
     */
    public void layoutGraph(GraphLayoutSettings graphSettings, @NotNull CommitSorter commitSorter, boolean preliminary, @NotNull StatLogger statLogger) {
        if (preliminary) {
            DisplayManager.checkSwtThread();
        }

        Stopwatch sw = new Stopwatch();
        List nodesToLayout = this.computeLayoutNodes(commitSorter);
        Set necessaryNodes = new HashSet(nodesToLayout);
        Iterator nodeIterator = nodesToLayout.iterator();

        while(nodeIterator.hasNext()) {
            CommitNode node = (CommitNode)nodeIterator.next();
            // The per-child check runs only when some child is missing, and a missing child is
            // allowed only if it is fresh.
            if (!necessaryNodes.containsAll(node.getChildren())) {
                Iterator childIterator = node.getChildren().iterator();

                while(childIterator.hasNext()) {
                    CommitNode child = (CommitNode)childIterator.next();
                    Assertions.assertTrue(necessaryNodes.contains(child) || child.isFresh());
                }
            }

            List descendants = node.getDependents();
            // A missing dependent is a hard failure: the whole node list is logged before the
            // BugException is thrown.
            if (!necessaryNodes.containsAll(descendants)) {
                log.error("Nodeset does not contain all descendants for " + node + ": " + descendants);
                log.error("Nodeset: " + necessaryNodes.size() + " (list: " + nodesToLayout.size() + ")");
                Iterator necessaryIterator = nodesToLayout.iterator();

                while(necessaryIterator.hasNext()) {
                    CommitNode necessaryNode = (CommitNode)necessaryIterator.next();
                    log.error("  " + necessaryNode);
                }

                throw new BugException(String.valueOf(descendants));
            }
        }

        Path debugPath = debugDir != null ? Path.of(debugDir) : null;
        GraphDebugDumper debugMode;
        // All dump files of one pass share a prefix made of the current time to the second,
        // followed by a dash.
        if (debugPath != null && Files.isDirectory(debugPath)) {
            String debugFilePrefix = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "-";
            // The supplier lists the graph's roots for the dump in a stable order: other refs
            // sorted by full name, then ref ids and tag ids sorted by hex string.
            debugMode = new GraphDebugDumper(debugPath, debugFilePrefix, "graph", () -> {
                List auxRoots = new ArrayList();
                Iterator iterator = CollectionUtils.sortedCopy(this.refs.getOthers(), FullNameComparator.INSTANCE).iterator();

                while(iterator.hasNext()) {
                    CommitRef3 auxCommit = (CommitRef3)iterator.next();
                    auxRoots.add("ROOT REF: " + auxCommit.getFullName());
                }

                iterator = CollectionUtils.sortedCopy(this.refs.getRefs(), HexIdComparator.INSTANCE).iterator();

                while(iterator.hasNext()) {
                    Sha1Digest root = (Sha1Digest)iterator.next();
                    auxRoots.add("ROOT ID : " + root.toHexString());
                }

                iterator = CollectionUtils.sortedCopy(this.refs.getTags(), HexIdComparator.INSTANCE).iterator();

                while(iterator.hasNext()) {
                    Sha1Digest tag = (Sha1Digest)iterator.next();
                    auxRoots.add("AUX ID  : " + tag.toHexString());
                }

                return auxRoots;
            }, debugMinActiveConnectors, debugMinInactiveConnectors, debugLimit);
        } else {
            if (debugPath != null) {
                log.error("Debug output directory '" + debugPath + "' does not exist.");
            }

            debugMode = null;
        }

        // Every layout starts from fresh layout state; the list builder asserts that no node has a
        // row yet.
        for (Object node : nodesToLayout) {
            ((CommitNode)node).initTree();
        }

        List layoutNodes = CommitListBuilder.build(nodesToLayout, this.options, graphSettings, new HashSet(), debugMode);
        // The head is chosen with isHead; if several nodes match, setLayoutNodes keeps the last
        // one.
        this.setLayoutNodes(layoutNodes, (node) -> {
            return node.isHead();
        });
        long time = sw.elapsed();
        String eventDescription = "graph layout of " + layoutNodes.size() + " nodes";
        // Every pass hands its time to Stopwatch.logElapsed; only passes slower than 100 ms also
        // reach statLogger.
        Stopwatch.logElapsed(time, () -> {
            return eventDescription;
        }, statisticsLog);
        if (time > 100L) {
            statLogger.logStat(time + " ms: " + eventDescription);
        }

    }

    @NotNull
    public Set getStashes(@Nullable Sha1Digest commitId) {
        // A null id gives an empty set without touching the multimap.
        return commitId != null ? this.stashes.get(commitId) : Collections.emptySet();
    }

    List getNodes() {
        return this.nodes;
    }

    @NotNull
    public Set getAuxCommits() {
        // Returns a read-only view over the set passed to the constructor, so later changes to
        // that set show through.
        return Collections.unmodifiableSet(this.auxCommits);
    }

    @NotNull
    public IssueLinkResult getStatusProvider() {
        return this.statusProvider;
    }

    @NotNull
    public CommentContext getSorter() {
        return this.sorter;
    }

    @NotNull
    public BranchState2 getBranchState() {
        return this.colorScheme;
    }

    @Nullable
    public SubtreeLogResult getLogResult() {
        return this.mergeInfo;
    }

    @NotNull
    public CommitNetIndex getRouteFinder() {
        return this.routeFinder;
    }

    @NotNull
    public RepositoryState getTextMeasurer() {
        return this.textMeasurer;
    }

    @NotNull
    public final RepositoryInfo getRepository() {
        // Every graph is built over a RepositoryInfo (RepositoryLog builds them all).
        return (RepositoryInfo)this.repository;
    }

    public final boolean isLaidOut() {
        return this.layoutNodes != null;
    }

    public final List getLayoutNodes() {
        // Returns a new copy on each call, so callers may change it. It fails through
        // requireNotNull if no layout has been set yet.
        return new ArrayList((Collection)Assertions.requireNotNull(this.layoutNodes));
    }

    public final Set getCommitIds() {
        // Built from the node list given to the constructor, not from the layout list.
        return (Set)((List<CommitNode>)this.nodes).stream().map(CommitNode::getCommitId).collect(Collectors.toSet());
    }

    @Nullable
    public final CommitNode findNode(@Nullable Sha1Digest commitId) {
        return this.findNode(commitId, false);
    }

    @Nullable
    public final CommitNode findNode(@Nullable Sha1Digest commitId, boolean withAux) {
        // Looks in the layout map first and falls back to the auxiliary map only when withAux is
        // set and nothing was found. A null id reads the HashMap null key.
        CommitNode node = (CommitNode)this.nodesByCommit.get(commitId);
        if (node == null && withAux) {
            node = (CommitNode)this.auxNodesByCommit.get(commitId);
        }

        return node;
    }

    @Nullable
    public final CommitNode getHead() {
        // This is the node picked by the last setLayoutNodes predicate: isHead after layoutGraph,
        // none after create.
        return this.selectedNode;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public final int getLayoutSize() {
        // Gives zero before the first layout, whereas getLayoutNodes fails at that point.
        return this.layoutNodes != null ? this.layoutNodes.size() : 0;
    }

    public final int getNodeCount() {
        return this.nodeCount;
    }

    public final boolean isEmpty() {
        // Based on the constructor's node count, not on the laid-out list.
        return this.nodeCount == 0;
    }

    public final int getVersion() {
        return this.version;
    }

    public final boolean hasNodeFilter() {
        return this.hasNodeFilter;
    }

    public final boolean isFullLayout() {
        return this.fullLayout;
    }

    public final boolean containsRef(CommitRef3 selectedRef) {
        // Checks only the others set of the ref sets, not the ref or tag id sets.
        return this.refs.getOthers().contains(selectedRef);
    }

    public RefSets getRefs() {
        return this.refs;
    }

    /**
     * The refs of the snapshot that point at the commit, in the order they were read; empty for
     * a commit no ref points at.
     */
    @NotNull
    public Set refsOf(@NotNull Sha1Digest commitId) {
        return this.sortOrder.getRefIndex().get(commitId);
    }

    /**
     * True for a ref the graph shows, that is one of its others set (see containsRef).
     */
    public final boolean isRefVisible(@NotNull CommitRef3 ref) {
        return this.containsRef(ref);
    }

    /**
     * Behaves like computeLayoutNodes but requires the SWT thread. It mutates node state and the
     * workingTree field just as a full layout does.
     */
    public List computeLayout(@NotNull CommitSorter commitSorter) {
        DisplayManager.checkSwtThread();
        return this.computeLayoutNodes(commitSorter);
    }

    @NotNull
    private List computeLayoutNodes(@NotNull CommitSorter commitSorter) {
        List result = new ArrayList(this.nodes);
        Iterator iterator = result.iterator();

        while(iterator.hasNext()) {
            CommitNode node = (CommitNode)iterator.next();
            node.clearPending();
        }

        // workingTree is null when there is no supplier. prependWorkingTree receives the result
        // list itself, so it can change it.
        this.workingTree = this.workingTreeSupplier != null ? this.workingTreeSupplier.prependWorkingTree(result, this.workingTreeOptions) : null;
        // Numbering here also clears fresh flags on listed nodes and numbers fresh children after
        // them, before stash grouping reads freshness.
        assignIndices(result, true);
        MultiMap stashes = collectStashes(result);
        List refNodes;
        // With a filter the nodes keep their incoming order and ref nodes stay where they are.
        if (!this.hasNodeFilter) {
            refNodes = extractRefNodes(result);
            applyRouting(result, commitSorter, this.routeFinder, this.selectedCommit);
            // appendNodes reads getPosition of the ref nodes' targets, which applyRouting has just
            // set to their new indices.
            appendNodes(refNodes, result);
        }

        // Runs with or without a filter.
        insertStashNodes(result, stashes);
        // Renumbers after the insertions so positions equal list indices again before verifyOrder.
        assignIndices(result, true);
        verifyOrder(result);
        return result;
    }

    /**
     * Installs a layout list: it verifies the order, rebuilds both lookup maps, selects the last
     * node the predicate accepts and increments version. Children that are not in the list become
     * auxiliary nodes and must be fresh.
     */
    private void setLayoutNodes(List nodes, Predicate<CommitNode> selectPredicate) {
        verifyOrder(nodes);
        this.layoutNodes = nodes;
        this.selectedNode = null;
        this.nodesByCommit.clear();
        this.auxNodesByCommit.clear();
        Set auxNodes = new HashSet();
        Iterator iterator = nodes.iterator();

        while(iterator.hasNext()) {
            CommitNode node = (CommitNode)iterator.next();
            this.nodesByCommit.put(node.getCommitId(), node);
            if (selectPredicate.test(node)) {
                this.selectedNode = node;
            }

            auxNodes.addAll(node.getChildren());
        }

        // children outside the laid-out list are the auxiliary nodes
        nodes.forEach(auxNodes::remove);
        iterator = auxNodes.iterator();

        while(iterator.hasNext()) {
            CommitNode auxNode = (CommitNode)iterator.next();
            Assertions.assertTrue(auxNode.isFresh());
            // Keyed by getKey, while findNode looks entries up with a commit id.
            this.auxNodesByCommit.put(auxNode.getKey(), auxNode);
        }

        ++this.version;
    }

    /**
     * True when every node returned by getChildren of a listed node is itself listed. It stops at
     * the first outside node, and an empty list gives true.
     */
    private static boolean hasNoExternalConnections(List nodes) {
        Set allNodes = new HashSet(nodes);
        boolean hasExternalConnection = false;
        Iterator iterator = nodes.iterator();

        nodeLoop:
        while(iterator.hasNext()) {
            CommitNode node = (CommitNode)iterator.next();
            Iterator childIterator = node.getChildren().iterator();

            while(true) {
                while(true) {
                    if (!childIterator.hasNext()) {
                        // Once this node's children are exhausted, continue nodeLoop moves on to
                        // the next node.
                        continue nodeLoop;
                    }

                    CommitNode child = (CommitNode)childIterator.next();
                    if (!allNodes.contains(child)) {
                        hasExternalConnection = true;
                        break nodeLoop;
                    }
                }
            }
        }

        return !hasExternalConnection;
    }

    /**
     * Numbers the listed nodes 0..n-1 in list order. It then gives each distinct child that was
     * still fresh when reached the next numbers, in first-seen order. Example: three listed nodes
     * get 0, 1 and 2, and two fresh children met along the way get 3 and 4. With updateFreshness,
     * every numbered node's fresh flag is cleared.
     */
    private static void assignIndices(List nodes, boolean updateFreshness) {
        int index = 0;
        List freshNodes = new ArrayList();
        Iterator iterator = nodes.iterator();

        while(iterator.hasNext()) {
            CommitNode node = (CommitNode)iterator.next();
            node.setPosition(index++);
            if (updateFreshness) {
                node.clearFresh();
            }

            Iterator parentIterator = node.getChildren().iterator();

            while(parentIterator.hasNext()) {
                CommitNode parent = (CommitNode)parentIterator.next();
                // freshNodes.contains is a linear scan, and it keeps each fresh node once in the
                // order it was met.
                if (parent.isFresh() && !freshNodes.contains(parent)) {
                    freshNodes.add(parent);
                }
            }
        }

        // fresh nodes outside the list are positioned after all listed nodes
        iterator = freshNodes.iterator();

        while(iterator.hasNext()) {
            CommitNode freshNode = (CommitNode)iterator.next();
            freshNode.setPosition(index++);
            if (updateFreshness) {
                freshNode.clearFresh();
            }
        }

    }

    /**
     * Asserts that positions strictly increase along the list. It also asserts that every node
     * returned by getChildren lists this node among its dependents and has a larger position.
     * Positions need not be contiguous.
     */
    private static void verifyOrder(List nodes) {
        // Starts at Integer.MIN_VALUE held as a long, so the first node passes with any position
        // above that value.
        long lastPosition = -2147483648L;
        Iterator iterator = nodes.iterator();

        while(iterator.hasNext()) {
            CommitNode node = (CommitNode)iterator.next();
            int position = node.getPosition();
            Assertions.assertTrue(position > lastPosition);
            lastPosition = (long)position;
            Iterator parentIterator = node.getChildren().iterator();

            while(parentIterator.hasNext()) {
                CommitNode parent = (CommitNode)parentIterator.next();
                Assertions.assertTrue(parent.getDependents().contains(node));
                Assertions.assertTrue(parent.getPosition() > position);
            }
        }

    }

    /**
     * Reorders the list in place, with CommitLanes built around a preferred node.
     * ParentOrder.AS_IS uses a plain topological sort, and any other order goes through
     * CommitSorter.orderCommits. The sorted list must match in size, and in members when expensive
     * checks are on, before it replaces the contents.
     */
    private static void applyRouting(@NotNull List nodes, @NotNull CommitSorter commitSorter, @NotNull CommitNetIndex routeFinder, @Nullable HeadReader refs) {
        CommitLanes det = CommitLanes.create(nodes, routeFinder, findPreferredNode(nodes, refs, commitSorter.getBranch()));
        List topSortedNodes;
        if (commitSorter.getOrder() == ParentOrder.AS_IS) {
            topSortedNodes = TopologicalSorter.topoSort(det);
        } else {
            topSortedNodes = CommitSorter.orderCommits(det, commitSorter);
        }

        Assertions.assertTrue(nodes.size() == topSortedNodes.size());
        Assertions.assertTrue(!DebugFlags.isExpensiveCheckEnabled() || (new HashSet(nodes)).equals(new HashSet(topSortedNodes)));
        nodes.clear();
        nodes.addAll(topSortedNodes);

        for(int i = 0; i < nodes.size(); ++i) {
            ((CommitNode)nodes.get(i)).setPosition(i);
        }

        // assignIndices renumbers the same way, and also clears fresh flags and numbers fresh
        // children after the list.
        assignIndices(nodes, true);
    }

    @Nullable
    private static CommitNode findPreferredNode(@NotNull List nodes, @Nullable HeadReader refs, @Nullable Sha1Digest preferredCommit) {
        if (preferredCommit != null) {
            return ((List<CommitNode>)nodes).stream().filter((c) -> {
                return Objects.equals(c.getCommitId(), preferredCommit);
            }).findFirst().orElse(null);
        } else if (refs == null) {
            return findFirstSelectable(nodes);
        } else {
            Sha1Digest commitId = refs.getOrigHead();
            return ((List<CommitNode>)nodes).stream().filter((c) -> {
                return Objects.equals(c.getCommitId(), commitId);
            }).findFirst().orElseGet(() -> {
                return findFirstSelectable(nodes);
            });
        }
    }

    @Nullable
    private static CommitNode findFirstSelectable(@NotNull List nodes) {
        return ((List<CommitNode>)nodes).stream().filter(CommitNode::isSelectable).findFirst().orElse(null);
    }

    /**
     * Groups nodes by getTarget and removes the valid groups from the list. A group keeps the
     * getOriginal of its first member. Each group must pass findStashGroup against its original's
     * node; a failing group is logged and left in place. Returns a map from original commit to
     * groups.
     */
    private static MultiMap collectStashes(List nodes) {
        Map stashes = new HashMap();
        Map stashOriginals = new HashMap();
        Map nodesByCommit = new HashMap();
        Iterator nodeIterator = nodes.iterator();

        while(true) {
            while(nodeIterator.hasNext()) {
                CommitNode node = (CommitNode)nodeIterator.next();
                nodesByCommit.put(node.getCommitId(), node);
                Iterator childIterator = node.getChildren().iterator();

                while(childIterator.hasNext()) {
                    CommitNode child = (CommitNode)childIterator.next();
                    if (child.isFresh()) {
                        nodesByCommit.put(child.getCommitId(), child);
                    }
                }

                Sha1Digest stash = node.getTarget();
                if (stash != null) {
                    // Example: X and Y with target S and original O form one group, while a later
                    // Z with target S but original O2 is skipped and stays in the list.
                    Sha1Digest original = (Sha1Digest)stashOriginals.get(stash);
                    if (original == null || Objects.equals(original, node.getOriginal())) {
                        ((List)stashes.computeIfAbsent(stash, (k) -> {
                            return new ArrayList();
                        })).add(node);
                        stashOriginals.put(stash, node.getOriginal());
                    }
                }
            }

            MultiMap result = MultiMap.newSetMultimap();
            Set extractedNodes = new HashSet();
            Iterator stashIterator = stashes.keySet().iterator();

            while(stashIterator.hasNext()) {
                Sha1Digest stash = (Sha1Digest)stashIterator.next();
                List stashNodes = (List)stashes.get(stash);
                // The original is resolved among listed nodes and their fresh children, and is
                // null when absent.
                CommitNode original = (CommitNode)nodesByCommit.get(stashOriginals.get(stash));
                List sortedStashNodes = findStashGroup(stashNodes, original);
                if (sortedStashNodes == null) {
                    log.warn("Invalid stash nodes combination: " + stashNodes);
                } else {
                    // The stored value is the group in collection order, keyed by the first node's
                    // original.
                    result.put(Assertions.requireNotNull(((CommitNode)stashNodes.get(0)).getOriginal()), stashNodes);
                    extractedNodes.addAll(stashNodes);
                }
            }

            // Rebuilds the list without the extracted nodes, keeping the rest in their relative
            // order.
            List resultNodes = new ArrayList(nodes);
            nodes.clear();
            Iterator resultIterator = resultNodes.iterator();

            while(resultIterator.hasNext()) {
                CommitNode node = (CommitNode)resultIterator.next();
                if (!extractedNodes.contains(node)) {
                    nodes.add(node);
                }
            }

            return result;
        }
    }

    /**
     * Moves nodes that have a label source out of the list and returns them in list order. Every
     * other node must have a commit id, and every dependent of a ref node must itself be a ref
     * node without a commit id. With no ref nodes the list is untouched and an immutable empty
     * list is returned.
     */
    private static List extractRefNodes(List nodes) {
        List refNodes = new ArrayList();
        Iterator iterator = nodes.iterator();

        while(true) {
            while(iterator.hasNext()) {
                CommitNode node = (CommitNode)iterator.next();
                if (node.getLabelSource() == null) {
                    Assertions.assertTrue(node.getCommitId() != null);
                } else {
                    Iterator descendantIterator = node.getDependents().iterator();

                    while(descendantIterator.hasNext()) {
                        CommitNode descendant = (CommitNode)descendantIterator.next();
                        Assertions.assertTrue(descendant.getLabelSource() != null);
                        Assertions.assertTrue(descendant.getCommitId() == null);
                    }

                    refNodes.add(node);
                }
            }

            if (refNodes.isEmpty()) {
                return Collections.emptyList();
            }

            List resultNodes = new ArrayList(nodes);
            nodes.clear();
            iterator = resultNodes.iterator();

            while(iterator.hasNext()) {
                CommitNode node = (CommitNode)iterator.next();
                if (!refNodes.contains(node)) {
                    nodes.add(node);
                }
            }

            return refNodes;
        }
    }

    /**
     * Puts ref nodes back after routing. They go either to the top, when the property is true, or
     * as one block at the smallest position among their non-ref targets. Positions must equal list
     * indices here, which assignIndices at the end of applyRouting provides.
     */
    private static void appendNodes(@NotNull List refNodes, @NotNull List layoutNodes) {
        if (!refNodes.isEmpty()) {
            boolean pending = layoutProperties.getValueSynchronized();
            if (pending) {
                // Inserting at 0 keeps the ref nodes in their own order.
                layoutNodes.addAll(0, refNodes);
            } else {
                // insert the ref nodes right before the first node they point to
                int refPosition = 2147483647;
                Iterator refIterator = refNodes.iterator();

                while(refIterator.hasNext()) {
                    CommitNode refNode = (CommitNode)refIterator.next();
                    Iterator childIterator = refNode.getChildren().iterator();

                    while(childIterator.hasNext()) {
                        CommitNode child = (CommitNode)childIterator.next();
                        if (!refNodes.contains(child)) {
                            // Example: targets at positions 5 and 8 give index 5. The block lands
                            // just before the node at 5, which moves down by the block size.
                            refPosition = Math.min(refPosition, child.getPosition());
                        }
                    }
                }

                // With no non-ref target, the block goes to the top.
                if (refPosition == 2147483647) {
                    refPosition = 0;
                }

                layoutNodes.addAll(refPosition, refNodes);
            }

        }
    }

    /**
     * Rebuilds the list so that each commit's stash groups sit directly above that commit, newest
     * group first by the committer date of the group's first node. Nodes without a commit id are
     * copied through.
     */
    private static void insertStashNodes(List nodes, MultiMap stashes) {
        List source = new ArrayList(nodes);
        nodes.clear();
        Iterator iterator = source.iterator();

        while(iterator.hasNext()) {
            CommitNode node = (CommitNode)iterator.next();
            Sha1Digest commit = node.getCommitId();
            if (commit == null) {
                nodes.add(node);
            } else {
                Set nodeStashes = stashes.get(commit);
                if (nodeStashes.size() > 0) {
                    // The negated comparison gives descending dates, so groups dated 10 and 20
                    // come out as 20, then 10.
                    List sortedStashes = CollectionUtils.sortedCopy(nodeStashes, (Comparator<List>) (stash1, stash2) -> {
                        return -Comparators.compareLongs(((CommitNode)stash1.get(0)).getCommitterDate().getTime(), ((CommitNode)stash2.get(0)).getCommitterDate().getTime());
                    });
                    Iterator stashIterator = sortedStashes.iterator();

                    while(stashIterator.hasNext()) {
                        List stash = (List)stashIterator.next();
                        nodes.addAll(simplifyStash(stash));
                    }
                }

                nodes.add(node);
            }
        }

    }

    /**
     * Orders one stash group by role: the node with two or more children, then the node with one,
     * then the node with none. The group is returned unchanged if a role occurs twice, if the
     * first two roles are not both present, or if the two-child node does not list the others as
     * children.
     */
    private static Collection simplifyStash(List stash) {
        CommitNode merge = null;
        CommitNode rollback = null;
        CommitNode commit = null;

        for (CommitNode node : (List<CommitNode>) stash) {
            if (node.getChildren().size() >= 2) {
                if (merge != null) {
                    return stash;
                }

                merge = node;
            } else if (node.getChildren().size() == 1) {
                if (rollback != null) {
                    return stash;
                }

                rollback = node;
            } else {
                if (commit != null) {
                    return stash;
                }

                commit = node;
            }
        }

        boolean isSimple = merge != null && rollback != null && merge.getChildren().contains(rollback) && (commit == null || merge.getChildren().contains(commit));
        if (!isSimple) {
            return stash;
        } else {
            List result = new ArrayList();
            result.add(merge);
            result.add(rollback);
            if (commit != null) {
                result.add(commit);
            }

            return result;
        }
    }

    // tries every ordering of the stash nodes and returns the first one forming a valid stash structure
    @Nullable
    private static List findStashGroup(List nodes, CommitNode parent) {
        // Only groups of one, two or three nodes can match, and any other size gives null. parent
        // is the node of the group's original commit.
        if (nodes.size() == 1) {
            return isStashPair((CommitNode)nodes.get(0), parent) ? nodes : null;
        } else {
            // Two nodes are tried in both orders against isStashTriple.
            if (nodes.size() == 2) {
                for (CommitNode[] candidate : new CommitNode[][]{{(CommitNode)nodes.get(0), (CommitNode)nodes.get(1)}, {(CommitNode)nodes.get(1), (CommitNode)nodes.get(0)}}) {
                    if (isStashTriple(candidate[0], candidate[1], parent)) {
                        return Arrays.asList(candidate);
                    }

                    isStashTriple(candidate[0], candidate[1], parent);
                }
            }

            if (nodes.size() == 3) {
                // All six orders of three nodes are tried, and the first accepted one is returned.
                for (CommitNode[] candidate : new CommitNode[][]{{(CommitNode)nodes.get(0), (CommitNode)nodes.get(1), (CommitNode)nodes.get(2)}, {(CommitNode)nodes.get(0), (CommitNode)nodes.get(2), (CommitNode)nodes.get(1)}, {(CommitNode)nodes.get(1), (CommitNode)nodes.get(0), (CommitNode)nodes.get(2)}, {(CommitNode)nodes.get(1), (CommitNode)nodes.get(2), (CommitNode)nodes.get(0)}, {(CommitNode)nodes.get(2), (CommitNode)nodes.get(0), (CommitNode)nodes.get(1)}, {(CommitNode)nodes.get(2), (CommitNode)nodes.get(1), (CommitNode)nodes.get(0)}}) {
                    if (isStashQuad(candidate[0], candidate[1], candidate[2], parent)) {
                        return Arrays.asList(candidate);
                    }
                }
            }

            return null;
        }
    }

    private static boolean isStashPair(CommitNode left, CommitNode right) {
        // A lone stash node matches when nothing depends on it and its only child is the original.
        return left.getDependents().isEmpty() && left.getChildren().equals(Collections.singletonList(right));
    }

    private static boolean isStashTriple(CommitNode left, CommitNode right1, CommitNode right2) {
        return left.getDependents().isEmpty() && left.getChildren().equals(Arrays.asList(right2, right1)) && right1.getDependents().equals(Collections.singletonList(left)) && right1.getChildren().equals(Collections.singletonList(right2));
    }

    private static boolean isStashQuad(CommitNode left, CommitNode right1, CommitNode right2, CommitNode right3) {
        // Like isStashTriple, plus a node right2 that depends only on left and has no children.
        // left's children must be exactly [right3, right1, right2].
        return left.getDependents().isEmpty() && left.getChildren().equals(Arrays.asList(right3, right1, right2)) && right1.getDependents().equals(Collections.singletonList(left)) && right1.getChildren().equals(Collections.singletonList(right3)) && right2.getDependents().equals(Collections.singletonList(left)) && right2.getChildren().isEmpty();
    }
}
