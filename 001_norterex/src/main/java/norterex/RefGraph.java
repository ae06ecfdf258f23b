/*
 * Builds a graph of RefGraphNode objects, one per commit id, from a map of graph rows, linking
 * each row's node to the nodes of its parents as children. The overload that takes config indexes
 * also gives each node start and end path rows. The constructor sorts the nodes once, and lookups
 * scan that sorted list. list lays out, builds and colors display rows, caching the result of
 * unfiltered calls keyed on the wip flag.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefGraph implements RefProvider {

  private final Map entries;
  private final List nodes;
  private final TagGroupingConfig rootRef;
  @Nullable
  private List cachedList;
  /**
   * The wip flag that cachedList was built with; only consulted while cachedList is non-null.
   */
  private boolean cachedFlag;

  @NotNull
  public static RefGraph empty() {
    return new RefGraph(new HashMap(), TagGroupingConfig.EMPTY);
  }

  @NotNull
  public static RefGraph build(
      @NotNull Map map,
      @NotNull WorkflowPath workflowPath,
      @NotNull RefConfigIndex leftRefs,
      @NotNull RefConfigIndex rightRefs,
      @NotNull BranchUpstreamMap branchTracking) {
    // Both indexes must share one default config, because only the left index's default is kept as
    // rootRef.
    Assertions.assertTrue(leftRefs.getDefaultConfig() == rightRefs.getDefaultConfig());
    Map res = new HashMap();
    for (var commitId : map.keySet()) {
      var row = (SubtreeGraphRow) map.get(commitId);
      var node = nodeFor(row, res, workflowPath);
      for (var parentId : row.getParents()) {
        var parentRow = (SubtreeGraphRow) map.get(parentId);
        // Every parent must have a lower row number than the child that lists it.
        Assertions.assertTrue(row.getRow() > parentRow.getRow());
        // nodeFor returns the existing node for a known commit id, so a parent shared by several
        // children becomes one node.
        node.addChild(nodeFor(parentRow, res, workflowPath));
      }
    }
    for (Sha1Digest id : (Set<Sha1Digest>) res.keySet()) {
      var node = (RefGraphNode) res.get(id);
      var left = leftRefs.configFor(id);
      var right = rightRefs.configFor(id);
      // Left rows are built with the last argument true and right rows with false, each from that
      // commit's own config.
      var leftRows = LogBuilder.buildPathRows(node.getCommit(), left, branchTracking, null, true);
      node.setStartRef(leftRows);
      var rightRows = LogBuilder.buildPathRows(node.getCommit(), right, branchTracking, null, false);
      node.setEndRefs(right, rightRows);
    }
    return new RefGraph(res, leftRefs.getDefaultConfig());
  }

  @NotNull
  public static RefGraph build(Map map, @NotNull WorkflowPath workflowPath) {
    Map res = new HashMap();
    for (var commitId : map.keySet()) {
      var row = (SubtreeGraphRow) map.get(commitId);
      var node = nodeFor(row, res, workflowPath);
      for (var parentId : row.getParents()) {
        var parentRow = (SubtreeGraphRow) map.get(parentId);
        Assertions.assertTrue(row.getRow() > parentRow.getRow());
        node.addChild(nodeFor(parentRow, res, workflowPath));
      }
    }
    return new RefGraph(res, TagGroupingConfig.EMPTY);
  }

  private RefGraph(@NotNull Map es, @NotNull TagGroupingConfig r) {
    this.entries = es;
    // Nodes are sorted once here, so getOnRefs and layout always see the same order.
    this.nodes = RefGraphNode.sortByOrder(es.values());
    this.rootRef = r;
  }

  @Override
  @Nullable
  public TreeSnapshot getOnRefs(@NotNull CheckoutParams checkout) {
    for (RefGraphNode node : (List<RefGraphNode>) nodes) {
      // The first node in sorted order whose key equals checkout wins; null if none matches.
      if (node.getNodeKey().equals(checkout)) {
        return node.getEndRef();
      }
    }
    return null;
  }

  @NotNull
  public TagGroupingConfig getRootRef() {
    return rootRef;
  }

  /**
   * Returns a new set, so changes to it leave entries untouched.
   */
  public Set values() {
    return new HashSet(entries.values());
  }

  @NotNull
  public List list(@Nullable BranchSelectionState filter, boolean wip) {
    // Cache hit only for an unfiltered call whose wip flag matches the cached one; filtered
    // results are never cached.
    if (filter == null && cachedList != null && wip == cachedFlag) {
      return cachedList;
    }
    var unorderedRows = LaneLayout.layout(nodes, filter, wip);
    if (unorderedRows.size() > 0) {
      CommitGraphNode.markAncestors((CommitGraphNode) unorderedRows.getFirst());
    }
    var l = unorderedRows;
    // An empty graph yields an immutable empty list; otherwise the built rows are wrapped as
    // unmodifiable.
    if (nodes.size() > 0) {
      l = Collections.unmodifiableList(
          CommitListBuilder.build(
              l,
              ConnectorHints.noHints(),
              GraphLayoutSettings.fromProperties(),
              Collections.emptySet(),
              null));
    } else {
      l = Collections.emptyList();
    }
    (new GraphLaneAssigner(new CollapseAwareAdapter(Collections.emptySet()))).assignColors(l);
    if (filter == null) {
      this.cachedList = l;
      this.cachedFlag = wip;
    }
    return l;
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }

  private static RefGraphNode nodeFor(@NotNull SubtreeGraphRow row,
      Map map, WorkflowPath path) {
    var id = row.getCommit();
    var node = (RefGraphNode) map.get(id);
    // The first sight of a commit id creates and stores its node, so later calls return that same
    // instance.
    if (node == null) {
      node = new RefGraphNode(id, row, path, row.getRow());
      map.put(id, node);
    }
    return node;
  }

}
