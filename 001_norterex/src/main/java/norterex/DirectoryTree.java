/*
 * Shows a directory hierarchy in a tree view and rebuilds it incrementally from a list of file
 * items and a map from directory paths to their models. build must run first, since it creates the
 * view and its hidden root holder. update then turns the holder's previous DirectoryNode tree into
 * the new one: it reuses nodes found by path, adds missing ones and prunes those left without a
 * model. After the rebuild the view is resynced, and expansion and selection are restored.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DirectoryTree {

  /**
   * Orders sibling nodes by comparing their paths with FsPath.compare. Used when sorting children
   * here and by DirectoryChildrenProvider.
   */
  static final Comparator NODE_ORDER = (
    (Comparator<DirectoryNode>) (node1,node2) -> FsPath.compare(node1.path, node2.path, true)
  );

  @NotNull
  private final FileKindFilter repository;
  @NotNull
  private final TooltipSettings options;

  private TreeDialogView treeViewer;

  public DirectoryTree(@NotNull FileKindFilter repository, @NotNull TooltipSettings options) {
    this.repository = repository;
    this.options = options;
  }

  public void build(Composite parent) {
    DirectoryLabelProvider nodes = new DirectoryLabelProvider(this);
    treeViewer = TreeDialogView.create(parent, true, new Point(10, 10),
      new TreeTableTooltipProvider(nodes, options));
    // The holder's value starts as null, so the first update finds no previous tree to reuse.
    treeViewer.setRootNode(new ValueNode(null));
    treeViewer.setRootVisible(false);

    new NamedTreeBinding(this, "directories", treeViewer, nodes).install();
  }

  @Nullable
  public Model getSelectedNode() {
    ValueNode selectedNode = (ValueNode) treeViewer.getSingleSelection();

    return selectedNode != null ? ((DirectoryNode) selectedNode.requireValue()).selection : null;
  }

  public void update(
    @NotNull List items, @NotNull Map files, @Nullable FsPath newSelection,
    @NotNull Set expandedPaths, boolean resetSearch, @Nullable FileLocation location
  ) {
    ValueNode oldSelection;

    // The previous tree is read before rebuilding so its nodes can be reused; buildTree mutates
    // them in place.
    DirectoryNode rootBypass = (DirectoryNode) ((ValueNode) treeViewer.getRequiredRoot()).getValue();

    DirectoryNode rootNode = buildTree(items, resetSearch, files, location, repository, rootBypass);

    ValueNode root = (ValueNode) treeViewer.getRequiredRoot();
    root.setValue(rootNode);

    // An empty item list produces a null tree, and the root row is then hidden.
    treeViewer.setRootVisible(rootNode != null);

    NodeModel model = new NodeModel(new DirectoryChildrenProvider(this));
    // When the root is expanded, the sync maps each view node to its DirectoryNode. Otherwise the
    // whole tree is synced with ExpandMode.SINGLE.
    if (treeViewer.isExpanded((ValueNode) treeViewer.getRequiredRoot())) {
      TreeSync.syncTreeByModel(treeViewer, model, (n) -> {
          return (DirectoryNode) ((ValueNode) n).getValue();
      });
    } else {
      TreeSync.syncTree(treeViewer, model, ExpandMode.SINGLE);
    }

    // With no tree there is nothing to expand or select.
    if (rootNode == null) return;

    // Paths not present in the new tree are skipped without error.
    for (FsPath categoryTree : (Set<FsPath>) expandedPaths) {
      ValueNode entry = findNode(root, categoryTree);
      if (entry != null) {
        treeViewer.setExpanded2(entry, true);
      }
    }

    if (newSelection != null) {
      oldSelection = findNode(root, newSelection);
      if (oldSelection != null) {
        treeViewer.setSelectedNode(oldSelection);
      }
    }

    // If no selection survived, because the requested path was missing or none was given, the root
    // is selected.
    if (treeViewer.getSingleSelection() == null) {
      treeViewer.setSelectedNode((ValueNode) treeViewer.getRootNode());
    }
  }

  public void addListener(@NotNull Runnable listener) {
    treeViewer.addPendingRunnable(listener);
  }

  public void removeListener(@NotNull Runnable listener) {
    treeViewer.addRefreshCallback(listener);
  }

  public Control getTree() {
    return treeViewer.getTree();
  }

  public Control getControl() {
    return treeViewer.getControl();
  }

  public void setMenuFiller(MenuFiller menuFiller) {
    treeViewer.setTooltipHandler(new DefaultMenuProvider(menuFiller));
  }

  public boolean hasFocus() {
    return treeViewer.getTree().isFocusControl();
  }

  public boolean isEmpty() {
    return treeViewer.isEnabled();
  }

  public void setEnabled(boolean enabled) {
    treeViewer.setEnabled(enabled);
  }

  public Set getSelectedNodes() {
    Set<Model> selectedNodes = new HashSet();
    Iterator directories = treeViewer.getExpandedNodes().iterator();

    while (directories.hasNext()) {
      ValueNode iconProvider = (ValueNode) directories.next();
      // Fails if an expanded node has no model assigned.
      selectedNodes.add(Assertions.requireNotNull(((DirectoryNode) iconProvider.requireValue()).selection));
    }

    return selectedNodes;
  }

  public void dispose() {
    // From here on, every method that reaches treeViewer fails with a NullPointerException until
    // build runs again.
    treeViewer = null;
  }

  public void addActions(Collection actions) {
    Iterator expandingNodes = actions.iterator();

    while (expandingNodes.hasNext()) {
      Action action = (Action) expandingNodes.next();
      treeViewer.addEventHandler(action);
    }
  }

  /**
   * Rebuilds the tree in five passes: reset the reused nodes, attach each item's parent directory,
   * add workspace directories that pass the scope filter, prune nodes still without a model, then
   * sort the children of every node whose child list changed. The map must hold a model for each
   * item's parent directory and for every ancestor up to FsPath.ROOT; a missing one fails in
   * ensureNode. Returns null for an empty item list without touching the previous tree.
   */
  @Nullable
  private static DirectoryNode buildTree(
    List items, boolean resetSearch, Map fileSetGroups,
    @Nullable FileLocation location, @NotNull FileKindFilter repository, @Nullable DirectoryNode rootBypass
  ) {
    if (items.isEmpty()) return null;

    Map<FsPath, DirectoryNode> nodes = new HashMap();
    Set<DirectoryNode> modified = new HashSet();

    // Reused nodes lose their model and flag, so only what this build assigns survives.
    for (DirectoryNode matcher : (List<DirectoryNode>) collectSubtree(rootBypass)) {
      nodes.put(matcher.path, matcher);
      matcher.selection = null;
      matcher.modifiedChildren = false;
    }

    for (FileItem filterable : (List<FileItem>) items) {
      // Each item contributes its parent directory, which is created together with any missing
      // ancestors.
      DirectoryNode commit = ensureNode((Model) fileSetGroups.get(filterable.getFileRef().requireParent()), fileSetGroups, nodes, modified);

      if (filterable instanceof RevisionFileEntry) {
        RevisionFileEntry matcher1 = (RevisionFileEntry) filterable;
        boolean selection = DetailedEntry.isStatusLinked(matcher1.getNameRef(), matcher1.getStatus());
        boolean ref = DetailedEntry.isKeyPresent(matcher1.getKeyRef());
        // Revision entries mark their directory only in the workspace location. Commit entries
        // below mark it in any location when their change status is not UNCHANGED.
        if (location == FileLocation.WORKSPACE && (selection || ref)) {
          markModified(commit);
        }
      } else if (filterable instanceof BaseCommitNode) {
        BaseCommitNode entry = (BaseCommitNode) filterable;

        if (entry.getRefs() != FileChangeStatus.UNCHANGED) {
          markModified(commit);
        }
      }
    }

    // Every value is cast to StatusEntry here, so in the workspace location the map must hold only
    // status entries.
    if (location == FileLocation.WORKSPACE) {
      for (FsPath entry1 : (Set<FsPath>) fileSetGroups.keySet()) {
        StatusEntry statusEntry = (StatusEntry) fileSetGroups.get(entry1);
        FileStatus status = statusEntry.getStatus().getType();
        // When resetSearch is set, these extra directories are not added and only item parents
        // remain.
        if (!resetSearch && VisibilityResolver.isIncludedForScope(status, repository, false)) {
          ensureNode(statusEntry, fileSetGroups, nodes, modified);
        }
      }
    }

    // Walks the previous tree deepest level first. A node left without a model is detached from
    // its parent, and that parent's child list is marked for re-sorting. A previous root left
    // without a model fails requireNotNull, since it has no parent. With no previous tree the list
    // is empty and nothing is pruned.
    for (DirectoryNode child : (List<DirectoryNode>) CollectionUtils.reversedCopy(collectSubtree(rootBypass))) {
      if (child.selection == null) {
        DirectoryNode filterable2 = Assertions.requireNotNull(child.parent);
        filterable2.children.remove(child);
        nodes.remove(child.path);
        modified.add(filterable2);
      }
    }

    // The root may be a reused node or one created in this build; a tree without a ROOT entry
    // fails here.
    rootBypass = Assertions.requireNotNull(nodes.get(FsPath.ROOT));

    for (DirectoryNode commit1 : (List<DirectoryNode>) collectSubtree(rootBypass)) {
      // Only nodes whose children were added or removed are re-sorted; other lists keep their
      // existing order.
      if (modified.contains(commit1)) {
        commit1.children.sort(NODE_ORDER);
      }
    }

    return rootBypass;
  }

  // Breadth-first list of the node and all its descendants.
  @NotNull
  private static List collectSubtree(@Nullable DirectoryNode node) {
    // A null root yields an empty list, which makes the reuse and pruning passes do nothing on the
    // first build.
    if (node == null) return Collections.emptyList();

    List<DirectoryNode> result = new ArrayList();

    List<DirectoryNode> openDeque = new LinkedList();
    openDeque.add(node);

    while (openDeque.size() > 0) {
      DirectoryNode topNode = openDeque.removeFirst();

      result.add(topNode);

      openDeque.addAll(topNode.children);
    }

    return result;
  }

  /**
   * Returns the node for the model's key, creating it and, recursively, every missing ancestor,
   * each taken from the map. A node that already has a model must hold exactly this model
   * instance, which an assertion checks. A reused node that lost its model only gets the model
   * reassigned and stays under its old parent. Example: for a key two levels below ROOT with no
   * nodes yet, the call recurses up to ROOT and creates it. It then creates the middle node under
   * ROOT and the key's node under that, adding ROOT and the middle node to the modified set.
   */
  private static DirectoryNode ensureNode(
    @NotNull Model selection, @NotNull Map fileSetGroups,
    @NotNull Map nodes, @NotNull Set modified
  ) {
    DirectoryNode currentNode;

    FsPath key = selection.getKey();

    if ((currentNode = (DirectoryNode) nodes.get(key)) != null && currentNode.selection != null) {

      Assertions.assertTrue(currentNode.selection == selection);
    } else {
      FsPath parentKey = key.getParent();
      DirectoryNode parent = parentKey != null ? ensureNode(Assertions.requireNotNull((Model) fileSetGroups.get(parentKey)), fileSetGroups, nodes, modified) : null;

      if (currentNode == null) {
        currentNode = new DirectoryNode(key, parent);
        nodes.put(key, currentNode);
        if (parent != null) {
          parent.children.add(currentNode);
          modified.add(parent);
        }
      }

      currentNode.selection = selection;
    }

    return currentNode;
  }

  /**
   * Sets the flag on the node and on each ancestor. It stops at the first node already flagged,
   * because that node's ancestors were flagged by the earlier call. Marking two siblings in turn
   * flags the first, their parent and the root, then only the second sibling.
   */
  private static void markModified(DirectoryNode node) {
    if (node.modifiedChildren) return;

    node.modifiedChildren = true;
    if (node.parent != null) markModified(node.parent);
  }

  /**
   * Depth-first search that descends only into the first child passing isUnderOrSame against the
   * target path, and returns null when no child passes. Every visited view node must carry a
   * DirectoryNode.
   */
  @Nullable
  private static ValueNode findNode(@NotNull ValueNode fromNode, @NotNull FsPath treePath) {
    if ((((DirectoryNode) fromNode.requireValue()).path.equals(treePath))) return fromNode;

    Iterator<ValueNode> children = fromNode.getChildren().iterator();

    ValueNode child;

    while (children.hasNext())
      if (((DirectoryNode) (child = children.next()).requireValue()).path.isUnderOrSame(treePath))
        return findNode(child, treePath);

    return null;
  }
}
