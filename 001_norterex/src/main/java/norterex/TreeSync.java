package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Synchronizes a tree model with an external adapter.
 * Inserts or removes possibly new elements in tree nodes.
 */
public final class TreeSync {

  /** Collected when constructing the instance and used while synchronizing only. */
  private final Set preselected;
  private final AbstractNodeTree tree;
  private final TreeModelAdapter adapter;
  private final ExpandMode expandMode;
  private final ModelNodeProvider modelProvider;

  /**
   * Synchronizes tree and adapter.
   * @param tree  the tree, not null.
   * @param adapter  the adapter, not null.
   * @param expandMode  expand mode while inserting, not null.
   */
  public static void syncTree(@NotNull AbstractNodeTree tree, @NotNull TreeModelAdapter adapter, @NotNull ExpandMode expandMode) {
    DisplayManager.checkSwtThread();
    new TreeSync(tree, adapter, expandMode, null, true).sync();
  }

  /** A provider to get model nodes is used for preserving expanded nodes when nodes are replaced. */
  public static void syncTreeByModel(@NotNull AbstractNodeTree tree, @NotNull TreeModelAdapter adapter,
                                     @NotNull ModelNodeProvider modelNodeProvider) {
    DisplayManager.checkSwtThread();
    new TreeSync(tree, adapter, ExpandMode.NEVER, modelNodeProvider, false).sync();
  }

  /**
   * When preselect is true, collects the visible, unselected ancestors of the current selection; a
   * node from this set is selected later if it loses children during sync.
   */
  private TreeSync(@NotNull AbstractNodeTree tree, @NotNull TreeModelAdapter adapter,
      @NotNull ExpandMode expandMode, @Nullable ModelNodeProvider modelProvider, boolean preselect) {
    this.tree = tree;
    this.adapter = adapter;
    this.expandMode = expandMode;
    this.modelProvider = modelProvider;

    // get nodes to preselect (later)
    preselected = new HashSet();
    List selection = tree.getSelectedNodes();
    if (preselect && !selection.isEmpty()) {
      for (TreeNode ancestor : (Set<TreeNode>) TreeNode.ancestorsOf(selection)) {
        if (!selection.contains(ancestor)) {
          // The hidden root is skipped because selecting it would select nothing visible.
          if (ancestor.getParent() != null || tree.isRootVisible()) { // not hidden root but visible?
            preselected.add(ancestor);
          }
        }
      }
    }
  }

  private void sync() {
    // Breadth-first walk: every node that is kept or inserted is queued so its children are synced
    // too.
    TreeNode root = tree.getRequiredRoot();
    List queue = new LinkedList();
    queue.add(root);
    // Expanded model values are gathered before any change, because merging can replace the tree
    // nodes that held them.
    Set modelNodes = modelProvider != null ? collectModelNodes(root, new HashSet()) : null;

    TreeNode continueNode = null;
    // onlyFirst controls whether newly filled nodes are put in toExpand; it starts true for every
    // mode but NEVER and is turned off as the chosen depth is passed.
    boolean onlyFirst = expandMode != ExpandMode.NEVER;
    List toExpand = new ArrayList(2);

    tree.beginUpdate();
    try {
      while (queue.size() > 0) {
        TreeNode node = (TreeNode) queue.removeFirst();
        syncNode(node, onlyFirst ? toExpand : null, queue);
        if (onlyFirst) {
          // SECOND_LEVEL keeps collecting until the last direct child of root has been synced,
          // which covers root and its children.
          if (expandMode == ExpandMode.SECOND_LEVEL) {
            if (node == continueNode) {
              onlyFirst = false;
            } else if (node == root && queue.size() > 0) {
              // as soon as the last child of root has been added and possibly processed,
              // we can stop adding even more nodes
              continueNode = (TreeNode) CollectionUtils.getLast(queue);
            }
          } else if (expandMode == ExpandMode.SINGLE) {
            // SINGLE keeps going only along a chain of nodes that each have exactly one child.
            onlyFirst = node.getChildCount() == 1;
          } else if (expandMode == ExpandMode.FIRST_LEVEL) {
            // FIRST_LEVEL stops right after root, so only root can be expanded.
            onlyFirst = false;
          }
        }
      }

      // Expansion is applied after the whole merge, still inside the update bracket, so it sees
      // the final children.
      for (TreeNode expandedNode : (List<TreeNode>) toExpand) {
        tree.setExpanded2(expandedNode, true);
      }
    }
    finally {
      tree.endUpdate();
    }

    // Re-expansion runs after endUpdate, when all new nodes exist; model values are matched by
    // equals, not by node identity.
    if (modelNodes != null) {
      expandMatching(root, modelNodes);
    }
  }

  /** Collects model values of previously expanded nodes. */
  private Set collectModelNodes(TreeNode node, Set modelNodes) {
    // Recurses into collapsed nodes too, so expanded descendants under a collapsed parent are also
    // remembered.
    if (tree.isExpanded(node)) {
      Object value = modelProvider.getModelNode(node);
      if (value != null) {
        modelNodes.add(value);
      }
    }
    for (Iterator it = node.getChildren().iterator(); it.hasNext(); ) {
      collectModelNodes((TreeNode) it.next(), modelNodes);
    }
    return modelNodes;
  }

  /** Re-expands nodes having expanded model values. */
  private void expandMatching(TreeNode node, Set modelNodes) {
    if (modelNodes.contains(modelProvider.getModelNode(node))) {
      tree.setExpanded2(node, true);
    }
    for (Iterator it = node.getChildren().iterator(); it.hasNext(); ) {
      expandMatching((TreeNode) it.next(), modelNodes);
    }
  }

  private void syncNode(TreeNode node, @Nullable List toExpand, List queue) {
    boolean hadChildren = node.getChildCount() > 0;
    List added = new ArrayList();
    List removed = new ArrayList();
    mergeChildren(node, adapter.getChildren(node), adapter, queue, added, removed);
    // A preselected ancestor is selected once its subtree shrinks and is removed from the set, so
    // it is added at most once.
    if (removed.size() > 0 && preselected.contains(node)) {
      tree.addSelectedNode(node);
      preselected.remove(node);
    }
    // Only nodes that were empty before and got children are expanded; nodes that already had
    // children keep their state.
    if (added.size() > 0 && toExpand != null && !hadChildren) {
      toExpand.add(node);
    }
  }

  /**
   * Merges new children into a node. Nodes and values are matched according to the
   * adapter's compare method (like with a real {@link java.util.Comparator} implementation).
   *
   * Matched pairs of nodes and values are kept; their node is only notified
   * as changed if the adapter reports that it needs an update.
   *
   * @param root  the parent node, not null.
   * @param values  list of new children, not null.
   * @param adapter  the node adapter, not null.
   * @param queue  the queue to append processed nodes to, may be null.
   * @param inserted  list to add inserted nodes to, may be null.
   * @param removed  list to add removed nodes to, may be null.
   */
  private static void mergeChildren(@NotNull TreeNode root, @NotNull List values, @NotNull TreeModelAdapter adapter,
                                    @Nullable List queue, @Nullable List inserted, @Nullable List removed) {
    // The children are copied because the loop inserts and removes on root while iterating.
    List currentChildren = new ArrayList(root.getChildren());
    MergeIterator merger = new MergeIterator(currentChildren.iterator(), values.iterator(), adapter);
    int index = 0;
    while (merger.next()) {
      TreeNode node = merger.getTreeNode();
      Object value = merger.getModelValue();
      // MergeIterator never returns a pair with both sides null while next() is true; reaching
      // that means a broken contract.
      if (node == null && value == null) {
        throw new BugException();
      }
      if (node == null) {
        // new model node
        node = adapter.createNode(value);
        // index is the position in the live child list; it moves forward after inserts and kept
        // nodes but not after removals. Example: children [a, c] and values [a, b, c] insert b at
        // 1.
        root.insertChild(index, node);
        if (inserted != null) inserted.add(node);
        index++;
        if (queue != null) queue.add(node);
      } else if (value == null) {
        // model node has been removed
        root.removeChild(node);
        if (removed != null) removed.add(node);
        // don't change index here
      } else {
        // same pair of model value and node; note that the node equals may refer to a different value
        if (queue != null) {
          queue.add(node);
        }
        if (adapter.needsUpdate(node, value)) {
          node.fireChanged();
        }
        index++;
      }
    }
  }
}
