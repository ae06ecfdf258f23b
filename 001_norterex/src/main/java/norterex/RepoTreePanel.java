/*
 * Owns a repositories tree view and keeps it in step with a RepositoryLocator. The constructor
 * registers a selection listener on the locator and builds a root RepoNode from it. Most methods
 * dereference treeView, so createControl must run first; it builds the TreeDialogView and hooks
 * the check, refresh and description listeners, and dispose unregisters them. Tree rows are
 * ValueNodes whose values are RepoNodes, and a RepoNode is mapped back to its row by scanning the
 * tree for an identical value. itemsByKey records which repository entries have nodes and is
 * handed to the locator on dispose.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoTreePanel implements DisposalCondition {

    /**
     * Registry whose change events trigger reloads; listened to from createControl until dispose.
     */
    private final Registry changeSource;
    protected final RepositoryLocator repoStore;
    protected final ViewMode    viewMode;
    /**
     * Insertion-ordered map from repository entry to its node, filled by putItem, drained by
     * takeItem, read by the label renderer and cleared on dispose.
     */
    final Map<RepositoryListEntry,RepoNode> itemsByKey;
    private final EntryChildrenProvider modelFactory;
    private final RepositoryEventListener selectionListener;
    private boolean disposed;
    private final RegistryChangeListener    refreshListener;
    /**
     * Model root built from the locator; updateNodes always passes this node to setRoot as the
     * root value.
     */
    final RepoNode rootNode;
    final TreeLabelProvider nodeRenderer;
    /**
     * Null until createControl; isDisposed tolerates that, but most other methods dereference it
     * directly.
     */
    TreeDialogView                            treeView;
    @Nullable
    private ValueNode                 rootItem;
    private static final TooltipSettings tooltipSettings = TooltipSettings.ALWAYS;

    public RepoTreePanel(@NotNull NodeTextRenderer textRenderer,
                         EntryChildrenProvider    modelFactory,
                         @NotNull
                         RepositoryLocator repoStore,
                         @NotNull
                         Registry changeSource,
                         ViewMode viewMode)
    {
        // Created here but only registered with changeSource in createControl.
        refreshListener = new RefreshTrigger(this);
        itemsByKey = new LinkedHashMap<>();
        this.repoStore = repoStore;
        this.changeSource = changeSource;
        this.viewMode = viewMode;
        this.modelFactory = modelFactory;
        nodeRenderer = new RepoNodeLabelProvider(this, textRenderer);
        selectionListener = new RepoSelectionListener(this);
        // Registered before any control exists, so dispose removes it even if createControl never
        // ran.
        repoStore.addListener(selectionListener);
        rootNode = RepoNode.forLocator(repoStore);
    }

    @Override
    public final boolean isDisposed()
    {
        // True after dispose, or once the SWT tree widget is gone even without dispose; before
        // createControl only the flag counts.
        return disposed || treeView != null && treeView.getTree().isDisposed();
    }

    public final void addItem(NodeActionListener listener)
    {
        treeView.addStateListener(listener);
    }

    public final void removeItem(NodeActionListener listener)
    {
        treeView.removeStateListener(listener);
    }

    public final void dispose()
    {
        repoStore.removeListener(selectionListener);
        // Must come before the clear below, because the set passed is a view over the live key set
        // rather than a copy.
        repoStore.applyFilter(Collections.unmodifiableSet(itemsByKey.keySet()), viewMode, false);
        itemsByKey.clear();
        changeSource.removeListener(refreshListener);
        // Setting the flag makes a reload already queued by RefreshTrigger return without touching
        // the tree.
        disposed = true;
    }

    public final void refresh()
    {
        DisplayManager.checkSwtThread();
        selectRoot();
    }

    public final Set getSelectedNodes()
    {
        return collectSelected();
    }

    public final void collapseAll()
    {
        treeView.focusTree();
    }

    public final void addCommand(MenuFiller filler)
    {
        treeView.setTooltipHandler(new DefaultMenuProvider(filler));
    }

    public final void scheduleTask(@NotNull Action action)
    {
        treeView.addEventHandler(action);
    }

    public final void scheduleTaskWhen(@NotNull Action action, boolean allowWithChildren)
    {
        // runs the action only for a single selected leaf (or any node if allowed) that is not expandable
        treeView.setDoubleClickHandler(() ->
        {
            ValueNode selected = (ValueNode) treeView.getSingleSelection();
            // With allowWithChildren false, a row with child rows is refused before its value is
            // read; every refusal returns false, and true means the action ran.
            if (selected == null || !allowWithChildren && selected.getChildCount() > 0)
            {
                return false;
            }
            else
            {
                RepoNode node = (RepoNode) selected.getValue();
                if (node == null || node.getExpandable() != null)
                {
                    return false;
                }
                else if (!action.isEnabled())
                {
                    return false;
                }
                else
                {
                    action.run();
                    return true;
                }
            }
        });
    }

    public final void postRunnable(java.lang.Runnable runnable)
    {
        treeView.addRefreshCallback(runnable);
    }

    public final Control createControl(Composite composite)
    {
        treeView = TreeDialogView.create(composite, false, new Point(100, 100), createLabelProvider(nodeRenderer));
        // Hiding the root row makes its children show as the top-level rows.
        treeView.setRootVisible(false);
        treeView.setFilterEnabled(true);
        ThemeUtils.setSkinClass("repositories", treeView.getTree());
        // CheckListener maps row add and remove events to setNodeChecked; refreshListener is
        // registered only now that treeView exists for reloadTree.
        addListener(new CheckListener(this));
        changeSource.addListener(refreshListener);
        // Installs description support on the view, getting each row's text from
        // nodeRenderer.describe.
        new NodeTree(this, "repositories", treeView).install();
        return getControl();
    }

    public final void setupSearch()
    {
        // Must follow createControl, since the filter is installed on treeView.
        applySearch(new RepoSearchFilter(this));
    }

    public final void runOperation(@NotNull WorkingTreeRootFinder request, @NotNull ReviewStorage storage)
    {
        new RepoOperation(repoStore, request, storage, this).execute();
    }

    @NotNull
    public final Control getControl()
    {
        Control control = treeView.getControl();
        return control;
    }

    public final void reloadTree()
    {
        treeView.refreshAll();
    }

    public final LinkedHashSet getItemKeys()
    {
        DisplayManager.checkSwtThread();
        // Returns an ordered copy, so callers can change it without affecting itemsByKey.
        return new LinkedHashSet(itemsByKey.keySet());
    }

    public final Set getItems()
    {
        // Returns a hash-set copy of the nodes, so insertion order is lost and nodes equal under
        // equals collapse into one.
        return new HashSet(itemsByKey.values());
    }

    public final void selectItems(Set set)
    {
        DisplayManager.checkSwtThread();
        Set<RepoNode> nodes = new HashSet<>();

        for (NamedNode item : (Set<NamedNode>) set)
        {
            // Resolves each item by breadth-first search from the root row's value; rootItem must
            // already exist, and an item that is not found adds null.
            nodes.add(findNodeIn(item, (RepoNode) Assertions.requireNotNull(rootItem).requireValue()));
        }

        // Replaces the selection with the found rows, scrolling only when exactly one row was
        // found.
        showNodes(nodes);
    }

    public final void redrawTree()
    {
        treeView.getTree().redraw();
    }

    public final Set collectSelected()
    {
        List    items = treeView.getSelectedNodes();
        Set nodes = new HashSet<>(items.size());
        // An empty selection returns the shared immutable empty set, not the mutable set built
        // above, so callers must not add to the result.
        if (items.isEmpty()) return Collections.emptySet();

        for (ValueNode item : (List<ValueNode>) items)
        {
            // A row without a value adds null to the set.
            nodes.add((RepoNode) item.getValue());
        }

        return nodes;
    }

    public void collectTargets(Set repositories, Set expandables, ObjectHolder commonParent)
    {
        // Fills the caller's two sets from the selected nodes; each node adds its repository or
        // expandable part only when present. The holder receives getSingleOrNull over the
        // collected parents. For example, two rows under one open repository give one parent
        // entry, while rows from two repositories give two.
        Set    nodes = collectSelected();
        Set<RepositoryListEntry>repos = new HashSet<>();

        for (RepoNode node : (Set<RepoNode>) nodes)
        {
            RepositoryListEntry repository = node.getRepository();
            if (repository != null)
            {
                repositories.add(repository);
            }

            ExpandableNode expandable = node.getExpandable();
            if (expandable != null)
            {
                expandables.add(expandable);
            }

            // The parent is the open repository whose root directory row the node is or lies under,
            // or the open repository row itself where it has no directory rows (the log window);
            // a group or a closed repository has none, and that null enters the set and, mixed
            // with a real parent, makes the common parent null.
            RepoNode root = node.getRepositoryRoot();
            RepoNode parent = root != null ? root.getParent() : node.getValue() != null ? node : null;
            repos.add(parent != null ? parent.getRepository() : null);
        }

        commonParent.swapValue((RepositoryListEntry) CollectionUtils.getSingleOrNull(repos));
    }

    public final AbstractNodeTree getTreeView()
    {
        return treeView;
    }

    @Nullable
    public final RepoNode getNodeForItem(@NotNull TreeItem item)
    {
        // Returns null both when the SWT item maps to no row and when the row carries no value.
        ValueNode node = (ValueNode) treeView.getNodeOf(item);
        if (node == null)
        {
            return null;
        }
        else
        {
            return (RepoNode) node.getValue();
        }
    }

    @Nullable
    public final RepoNode getCurrentNode()
    {
        // Same result as getFocusedNode: the value of the single selected row, or null.
        return getFocusedNode();
    }

    public final void resetSelection()
    {
        DisplayManager.checkSwtThread();
        // Clearing first makes the next updateNodes create a fresh root row and install it on the
        // view instead of reusing the old one.
        updateNodes(null);
        updateNodes(rootNode);
        // Then expands the rows of every expandable node whose flag is set, together with their
        // expandable ancestors.
        removeMarked();
    }

    public final void selectRoot()
    {
        DisplayManager.checkSwtThread();
        // Rebuilds the rows from rootNode, reusing the existing root row if there is one.
        updateNodes(rootNode);
    }

    protected void setRoot(RepoNode root, RepoNode target)
    {
        // An existing root row only has its value replaced; a new row is created and installed on
        // the view on the first call.
        if (rootItem != null)
        {
            rootItem.setValue(root);
        }
        else
        {
            rootItem = new ValueNode(root);
            treeView.setRootNode(rootItem);
        }

        NodeModel model = new NodeModel(modelFactory);
        // Syncs the view's rows against a fresh NodeModel over modelFactory, using
        // ExpandMode.SINGLE.
        TreeSync.syncTree(treeView, model, ExpandMode.SINGLE);
    }

    protected void updateNodes(@Nullable RepoNode node)
    {
        if (node != null)
        {
            // Captured before syncing, then matched by identity to whatever rows exist afterwards.
            List selected = getSelectedChildren();
            setRoot(rootNode, node);
            revealLast(selected);
            // Change events go to the root row and its direct children only; deeper rows get none
            // from here.
            rootItem.fireChanged();

            for (ValueNode child : (List<ValueNode>) rootItem.getChildren())
            {
                child.fireChanged();
            }
        }
        else
        {
            // Dropping the row and the view's root means the next non-null update builds a new
            // root row.
            rootItem = null;
            treeView.setRootNode((ValueNode) null);
        }
    }

    @Nullable
    public final RepoNode getFocusedNode()
    {
        ValueNode selected = (ValueNode) treeView.getSingleSelection();
        return selected == null ? null : (RepoNode) selected.getValue();
    }

    /**
     * Only scrolls to the node's row without changing the selection, unlike revealNode; a node
     * without a row is ignored.
     */
    public final void selectNode(RepoNode node)
    {
        DisplayManager.checkSwtThread();
        ValueNode treeNode = findTreeItem(node);
        if (treeNode == null)
        {
            return;
        }
        else
        {
            treeView.scrollToNode(treeNode);
            return;
        }
    }

    public final void revealNode(RepoNode node)
    {
        DisplayManager.checkSwtThread();
        ValueNode treeNode = findTreeItem(node);
        if (treeNode == null)
        {
            return;
        }
        else
        {
            treeView.setSelectedNode(treeNode);
            treeView.scrollToNode(treeNode);
            return;
        }
    }

    protected void selectNodeOnly(@NotNull RepoNode node)
    {
        selectNodes(Collections.singleton(node));
    }

    /**
     * Expands the row of each node that has one; nodes without rows are dropped by toTreeItems.
     */
    protected final void selectNodes(@NotNull Collection collection)
    {
        DisplayManager.checkSwtThread();
        List items = toTreeItems(collection);
        if (items.isEmpty())
        {
            return;
        }
        else
        {
            // Redrawing is off during the expand loop and is restored in finally, even if an
            // expand throws.
            treeView.setRedrawing(false);

            try
            {
                for (ValueNode item : (List<ValueNode>) items)
                {
                    treeView.setExpanded2(item, true);
                }
            }
            finally
            {
                treeView.setRedrawing(true);
            }

            return;
        }
    }

    /**
     * Mirrors row add and remove into the expandable model. An added row sets its node's expanded
     * flag, while a removed row clears that flag and, recursively, the flags of expandable
     * descendants. Nodes without an expandable part are ignored.
     */
    protected void setNodeChecked(RepoNode node, boolean flag)
    {
        ExpandableNode expandable = node.getExpandable();
        if (expandable != null)
        {
            expandable.setExpanded(flag);
            if (!flag)
            {
                uncheckChildren(node);
            }
        }
    }

    @NotNull
    public final RepoNode findNode(@NotNull NamedNode item)
    {
        // Searches the model from rootNode rather than the tree rows; an absent item throws
        // BugException, so callers must know the item exists.
        RepoNode node = findNodeIn(item, rootNode);
        if (node == null)
        {
            throw new BugException("Item not found " + item);
        }
        else
        {
            return node;
        }
    }

    public final Map getItemMap()
    {
        // Read-only view whose contents change with later putItem and takeItem calls.
        return Collections.unmodifiableMap(itemsByKey);
    }

    public final void putItem(@NotNull RepositoryListEntry repository, @NotNull RepoNode node)
    {
        itemsByKey.put(repository, node);
    }

    @NotNull
    public final RepoNode takeItem(@NotNull RepositoryListEntry repository)
    {
        RepoNode node = itemsByKey.remove(repository);
        return node;
    }

    public final void checkSelection()
    {
        DisplayManager.checkSwtThread();
        // If nothing is selected, selects the first top-level row; with no root row the list is
        // empty and nothing happens.
        Set set = collectSelected();
        if (set.isEmpty())
        {
            List list = rootItem != null
                    ? rootItem.getChildren()
                    : Collections.emptyList();
            if (list.size() > 0)
            {
                treeView.setSelectedNode((ValueNode) list.getFirst());
            }
        }
    }

    protected final void removeMarked()
    {
        // Matching expandables, together with their expandable ancestors, are passed to
        // selectNodes, which expands their rows.
        removeMatching((Predicate<ExpandableNode>) expandable -> expandable.isExpanded());
    }

    protected final void removeMatching(Predicate predicate)
    {
        // Does nothing until a root row with a value exists; the walk starts from that value.
        if (rootItem == null) return;
        RepoNode root = (RepoNode) rootItem.getValue();
        if (root == null) return;
        List toRemove = new ArrayList();
        collectMatching(root, predicate, toRemove);
        selectNodes(toRemove);
    }

    public void addListener(@NotNull Supplier supplier)
    {
        treeView.setEmptyMessage(supplier);
    }

    // breadth-first search, descending only into expandable nodes
    @Nullable
    private RepoNode findNodeIn(@NotNull NamedNode item, @NotNull RepoNode node)
    {
        LinkedList<RepoNode> queue = new LinkedList<>();
        queue.add(node);

        while (queue.size() > 0)
        {
            // Each dequeued node's children are tested before the queue advances, so the
            // shallowest match wins; the start node itself is never compared.
            node = queue.removeFirst();

            for (RepoNode child : (List<RepoNode>) node.getChildren())
            {
                ExpandableNode expandable = child.getExpandable();
                // Repository entries are matched by identity with the child's repository; any
                // other item must be an ExpandableNode, matched by identity with the child's
                // expandable.
                if (item instanceof RepositoryListEntry)
                {
                    if (child.getRepository() == item)
                    {
                        return child;
                    }
                }
                else
                {
                    Assertions.assertTrue(item instanceof ExpandableNode);
                    if (expandable == item)
                    {
                        return child;
                    }
                }

                // Only children with an expandable part are searched further.
                if (expandable != null)
                {
                    queue.add(child);
                }
            }
        }

        return null;
    }

    private void uncheckChildren(RepoNode node)
    {
        // Descends only through children with an expandable part; non-expandable children and
        // their subtrees are skipped.
        for (RepoNode child : (List<RepoNode>) node.getChildren())
        {
            ExpandableNode expandable = child.getExpandable();
            if (expandable == null)
            {
                continue;
            }

            expandable.setExpanded(false);
            uncheckChildren(child);
        }
    }

    private void applySearch(@NotNull HierarchyMatchFunction function)
    {
        SearchTreeFunction.install(treeView, function);
    }

    private void addListener(@NotNull NodeEventListener listener)
    {
        treeView.addNodeListener(listener);
    }

    private void showNodes(@NotNull Collection collection)
    {
        DisplayManager.checkSwtThread();
        List list = toTreeItems(collection);
        // A single row is scrolled into view before selection; with several, the selection is set
        // without scrolling, and an empty list clears it.
        if (list.size() == 1)
        {
            treeView.scrollToNode((ValueNode) list.getFirst());
        }

        treeView.setSelectedNodes(list);
    }

    final Control getTree()
    {
        return treeView.getTree();
    }

    // collects expandable nodes that match the predicate or contain a matching descendant
    private boolean collectMatching(RepoNode node, Predicate predicate, List toRemove)
    {
        boolean flag = false;
        for (RepoNode child : (List<RepoNode>) node.getChildren())
        {
            ExpandableNode expandable = child.getExpandable();
            if (expandable == null)
            {
                continue;
            }

            // The recursive call comes first, so matches are collected post-order and an ancestor
            // is added even when its own flag fails. For example, if only grandchild g matches
            // under child c, the list gets g and then c.
            if (collectMatching(child, predicate, toRemove) || predicate.test(expandable))
            {
                toRemove.add(child);
                flag = true;
            }
        }

        return flag;
    }

    private List toTreeItems(Collection collection)
    {
        DisplayManager.checkSwtThread();
        // Keeps the collection's iteration order and drops nodes with no row; each lookup walks
        // the whole tree.
        List list = new ArrayList(collection.size());

        for (RepoNode node : (Collection<RepoNode>) collection)
        {
            ValueNode treeNode = findTreeItem(node);
            if (treeNode == null)
            {
                continue;
            }

            list.add(treeNode);
        }

        return list;
    }

    private void revealLast(@Nullable List list)
    {
        DisplayManager.checkSwtThread();
        if (list == null)
        {
            return;
        }
        else
        {
            for (int i = list.size() - 1; i >= 0; i--)
            {
                // Walks from the end and selects the last node that still has a row, stopping
                // without change if that row is already the single selection. For example, for [a,
                // b, c] where c has no row, b's row is selected.
                ValueNode treeNode = findTreeItem((RepoNode) list.get(i));
                if (treeNode == null)
                {
                    continue;
                }

                if (treeView.getSingleSelection() == treeNode)
                {
                    return;
                }

                treeView.setSelectedNode(treeNode);
                break;
            }

            return;
        }
    }

    @Nullable
    private ValueNode findTreeItem(RepoNode node)
    {
        DisplayManager.checkSwtThread();
        // Requires a root row; the walk covers every row from the root and returns the first whose
        // value is the same object, by identity rather than equals.
        ValueNode rootNode = Assertions.requireNotNull(rootItem);

        Iterator iterator = new TreeNodeIterator(rootNode);
        while (iterator.hasNext())
        {
            ValueNode treeNode = (ValueNode) iterator.next();
            if (treeNode.getValue() == node)
            {
                return treeNode;
            }
        }

        return null;
    }

    @Nullable
    private List getSelectedChildren()
    {
        List     rows = treeView.getSelectedValues();
        // Only a single selected value yields a list, and any other count returns null, which
        // revealLast skips. The cast assumes that value is a TreeRow, and the list holds each of
        // its nodes' RepoNodes in row order.
        if (rows.size() != 1) return null;
        TreeRow row = (TreeRow) rows.getFirst();
        List    children = new ArrayList<>();

        for (int i = 0; i < row.size(); i++)
        {
            children.add((RepoNode) ((ValueNode) row.nodeAt(i)).getValue());
        }

        return children;
    }

    @NotNull
    private static NodeRenderer createLabelProvider(@NotNull TreeLabelProvider renderer)
    {
        return new TreeTableTooltipProvider(renderer, tooltipSettings);
    }

}
