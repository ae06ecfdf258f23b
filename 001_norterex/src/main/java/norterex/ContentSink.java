/*
 * Owns the branch browser's SWT tree. createControl builds the tree and its content provider over
 * one root node that is kept for the object's lifetime, and the setter methods then attach menus,
 * drag and drop, double-click and view handling to that tree. Settings and sort changes rebuild
 * the tree through updateTreeContents, which refills the root from the BranchTreeBuilder, restores
 * selection and expansion from the state before the rebuild, and then notifies the registered
 * listeners. Nearly every method reads the tree field, so createControl has to run first. The
 * optional FilterDelegate triggers a repaint of every node when it posts, and is asked to show the
 * commits of a newly added local branch.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.miratra.norterex.ActionIds;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the branch browser tab: builds
 * its internal tree from the current branch browser settings and brings a tree on screen.
 */
@SuppressWarnings({"ConstantConditions", "Convert2Diamond"})
final class ContentSink {
    private static final Logger2 log = Log.getLogger("norterex.branchmanager");

    private final ChangeNotifier listeners = new ChangeNotifier();
    private final TinyPopup searcher = new TinyPopup();

    // setSortMode keeps each BranchSortAction's selected flag here in step with sortMode.
    final List sortActions = new ArrayList<>();

    private final BranchTreeBuilder model;
    private final FilterDelegate pinState;
    private final DateFormatFactory context;
    private final RefColorProvider viewSettings;
    // Created once and reused; updateTreeContents refills or empties its children rather than
    // making a new root.
    private final BranchTreeNode rootNode;

    // Busy cursor over the tree control, switched by setFilterActive; it stays null until
    // createControl runs.
    private CursorRequest viewHandle;

    TreeDialogView tree;
    private boolean filterActive;
    private BranchContent settings;

    SortOrder sortMode = SortOrder.BY_NAME;

    // True until the first rebuild that has settings. While it is true, the local branches
    // category gets expanded and, without a pin state, the topmost flagged branch may be selected.
    // Rebuilding with null settings sets it back to true.
    private boolean autoSelectPending = true;

    BranchTreeModel contentProvider;


    /**
     * @param model         gathers the data displayed in the tree.
     * @param pinState      may be {@code null}.
     */
    public ContentSink(
            @NotNull BranchTreeBuilder model,
            @Nullable FilterDelegate pinState,
            @NotNull DateFormatFactory context,
            @NotNull RefColorProvider viewSettings) {
        this.model = model;
        this.pinState = pinState;
        this.context = context;
        this.viewSettings = viewSettings;

        // The posted callback returns early on a disposed tree. Otherwise it fires a change on
        // every node between beginUpdate and endUpdate, so the whole batch lands in one update.
        if (pinState != null) {
            pinState.post(() -> {
                if (tree.isDisposed()) {
                    return;
                }
                tree.beginUpdate();
                try {
                    for (BranchTreeNode childNode : (List<BranchTreeNode>) collectAllNodes()) {
                        childNode.fireChanged();
                    }
                } finally {
                    tree.endUpdate();
                }
            });
        }

        rootNode = new BranchTreeNode(new BranchBrowserRootItem());
    }

    /**
     * Collects the item of each selected node.
     */
    public List getRootItems() {
        final List nodes = tree.getSelectedNodes();
        final List result = new ArrayList(nodes.size());
        for (BranchTreeNode node : (List<BranchTreeNode>) nodes) result.add(node.getItem());
        return result;
    }

    /**
     * Collects the {@link NodeRef} items of the top-level nodes.
     */
    public Set getSelectedBranches() {
        // The selection is not consulted: every NodeRef child of the root is returned, and
        // duplicates collapse in the HashSet.
        return collectBranches(
            Assertions.requireNotNull((BranchTreeNode) tree.getRootNode()).getChildren());
    }

    public void setBranchSelected(NodeRef branchField, boolean expanded) {
        // Expands or collapses the top-level node whose item is this exact NodeRef instance,
        // matched by identity. Only the first match is changed, and an equal but distinct NodeRef
        // matches nothing.
        for (BranchTreeNode top : (List<BranchTreeNode>) Assertions.requireNotNull((BranchTreeNode) tree.getRootNode()).getChildren()) {
            ColumnRendererFactory item = top.getItem();
            if ((item instanceof NodeRef) && item == branchField) {
                tree.setExpanded2(top, expanded);
                break;
            }
        }
    }

    /**
     * Whether the top-level node holding the given item is expanded; items are compared by
     * identity as in setBranchSelected.
     */
    public boolean isBranchExpanded(NodeRef branchField) {
        for (BranchTreeNode top : (List<BranchTreeNode>) Assertions.requireNotNull((BranchTreeNode) tree.getRootNode()).getChildren()) {
            if (top.getItem() == branchField) {
                return tree.isExpanded(top);
            }
        }
        // No top-level node holds the item, so it counts as not expanded.
        return false;
    }

    public Control createControl(@NotNull Composite parent) {
        // The provider is made first, because the tree is created over it and styled by it;
        // setContextMenu later reads its presenter.
        contentProvider =
                new BranchTreeModel(pinState, context, viewSettings, parent.getDisplay());

        tree =
            TreeDialogView.createUnchecked(parent, false, new Point(50, 50), contentProvider);

        contentProvider.applyTreeStyle(tree.getTree());

        // With the root hidden, its category children form the first visible level.
        tree.setRootVisible(false);

        SearchTreeFunction.install(tree, new BranchBrowserFilter(this));

        // Items that can paint themselves are drawn into the node's background bounds.
        tree.addHandler((BackgroundPainter) (event, node, bounds) -> {
            if (((BranchTreeNode) node).getItem() instanceof SelfPaintingItem item) {
                item.paint(event, bounds);
            }
        });

        tree.setRootNode(rootNode);

        viewHandle = CursorManager.cursorFor(SWT.CURSOR_APPSTARTING, tree.getControl());

        return tree.getTree();
    }

    public void setContextMenu(@Nullable AbstractRefHandler contributor, @NotNull ActionRegistry placement) {
        // createMenuFiller gives null when the presenter is null, and the contributor then adds no
        // extra entries; otherwise it also registers the check toggle action on the tree.
        Consumer extraFiller = createMenuFiller(contentProvider.getPresenter());
        tree.setTooltipHandler(new BranchBrowserMenuContributor(this,
            contributor, placement, extraFiller));
    }

    public void setDoubleClickHandler(@NotNull DoubleClickable handler) {
        tree.setDoubleClickHandler(handler);
    }

    public void setViewHandler(@NotNull StateStore store) {
        tree.setViewHandler(store);
    }

    public void addEventHandler(@NotNull Action action) {
        tree.addEventHandler(action);
    }

    public void addPendingRunnable(@NotNull Runnable runnable) { tree.addPendingRunnable(runnable);}

    public boolean isDisposed() {
        return tree.isDisposed();
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public void setFilterActive(boolean active) {
        // Must run on the SWT thread. Repeating the current value returns early, so the cursor
        // only changes on a real switch.
        DisplayManager.checkSwtThread();
        if (filterActive == active) return;
        filterActive = active;
        viewHandle.setActive(active);
    }

    public void refreshView() {
        refreshTree();
    }

    public void redraw2() {
        tree.getTree().redraw();
    }

    public void addListener(ChangeListener2 listener){
        listeners.addListener(listener);
    }

    public Control getControl() { return tree.getControl(); }

    @Nullable
    public BranchContent getSettings() {
        return settings;
    }

    /**
     * Stores the passed 'settings', rebuilds the tree and notifies the listeners.
     */
    public void setSettings(@Nullable BranchContent settings) {
        if(log.isDebugEnabled())
            log.debug("Settings content: " + settings);
        this.settings = settings;
        refreshTree();
        listeners.fireChanged(this);
    }

    /**
     * @param prefs    used to persist the sort order.
     * @param register used to register each action under its unique identifier.
     */
    public void registerSortActions(@NotNull Preferences prefs, @NotNull BiConsumer register) {
        // Loads the saved order first, so the first build already uses it.
        syncSortMode(prefs);

        // The model can later trigger a rebuild that also notifies listeners. Its configure
        // callback reloads the sort order, rebuilds and notifies in that same order.
        model.scheduleRefresh(() -> refreshAndNotify());
        model.configure(prefs, register, () -> {
            syncSortMode(prefs);
            refreshTree();
            listeners.fireChanged(this);
        });

        // Three sort actions are registered, each built for one SortOrder and the prefs in which
        // the chosen order is persisted.
        register.accept(ActionIds.branchesSortByName,
                        new BranchSortAction(this, SortOrder.BY_NAME, prefs));

        register.accept(ActionIds.branchesSortByNameReversed,
                        new BranchSortAction(this, SortOrder.BY_NAME_NUMBERS_REVERSED, prefs));


        register.accept(ActionIds.branchesSortByTime,
                        new BranchSortAction(this, SortOrder.BY_DATE, prefs));
    }

    /**
     * Creates the menu filler from the action registry.
     */
    @NotNull
    public MenuFiller createContextMenu(@NotNull ActionRegistry registry) {
        // The model's configuration entries are appended after the three sort actions when the
        // menu fills.
        MenuFiller contextTail = model.createConfigWriter(registry);

        MenuFiller extraContext = menu -> {
            menu.add(registry.getAction(ActionIds.branchesSortByName));
            menu.add(registry.getAction(ActionIds.branchesSortByNameReversed));
            menu.add(registry.getAction(ActionIds.branchesSortByTime));

            contextTail.fillMenu(menu);
        };

        return extraContext;
    }

    /**
     * Selects the first {@link NodeRef} node named {@code patternText}, unless one of its children is
     * already selected, and then reveals {@code referenceName} in the tree.
     *
     * @param doAutoSelect if {@code true}, the newly selected node is expanded as well.
     * @param action passed to {@link #revealNode(String, PopupPlacement, boolean, Runnable)}.
     */
    public void revealBranch(
            @NotNull String patternText,
            @NotNull String referenceName, boolean doAutoSelect, @NotNull Runnable action
    ) {
        // The selection is read once before the loop, so a node selected inside the loop does not
        // affect the child check. collectAllNodes walks breadth-first, so a top-level node with
        // the name is found before a deeper one.
        final List selected = tree.getSelectedNodes();
        for (BranchTreeNode childNode : (List<BranchTreeNode>) collectAllNodes()) {
            if (!(childNode.getItem() instanceof NodeRef)) continue;

            String name = ((NodeRef) childNode.getItem()).getName();
            // Names are compared exactly. If no NodeRef node carries the name, the method returns
            // without revealing anything.
            if (!name.equals(patternText)) continue;

            boolean selChildInParent = false;
            for (BranchTreeNode selChild : (List<BranchTreeNode>) selected) {
                if (selChild.getParent() == childNode) {
                    selChildInParent = true;
                    break;
                }
            }

            // When a child of this node is already selected, the selection is left as it is.
            if (!selChildInParent) {
                tree.setSelectedNode(childNode);
                if (doAutoSelect) tree.setExpanded2(childNode, true);
            }

            // Only the first matching node is handled; the reference is then searched forward and
            // shown centred.
            revealNode(referenceName, PopupPlacement.CENTER, true, action);
            return;
        }
    }

    /**
     * Shows the search popup for {@code patternText} over the tree.
     *
     * @param placement   placement of the pop-up.
     * @param action      passed to the pop-up.
     */
    public void revealNode(
            @NotNull String patternText, PopupPlacement placement, boolean forward, @NotNull Runnable action
    ) {
        searcher.show(patternText, placement, forward, tree.getTree(),action);
    }

    /**
     * Instantiates supportive objects for drag.
     */
    public void setDragSource(DragObjectProvider provider) {
        TreeDragSource.install(tree,DND.DROP_MOVE, node -> {
            ColumnRendererFactory item = ((BranchTreeNode) node).getItem();
            // Only NamedRef items are passed to the provider; any other node yields null.
            return item instanceof NamedRef ? provider.getDraggedObject((NamedRef)item) : null;
        });
    }

    public void setDropHandler(@NotNull NodeDropHandler dropHandler) {
        // register attaches the handler to the tree, and the instance is not kept here.
        new BranchBrowserDropHandler(this, tree, dropHandler).register();
    }

    /**
     * Selects the nodes whose items {@code predicate1} accepts, descending only
     * into nodes whose items {@code predicate} accepts.
     */
    public boolean selectMatching(Predicate predicate, Predicate predicate1){
        List list = findNodes(predicate, predicate1);
        // When nothing matches, the current selection is left untouched and false is returned.
        if(list.isEmpty()) return false;
        tree.setSelectedNodes(list);
        return true;
    }

    private List findNodes(Predicate predicate, Predicate predicate1) {
        // Breadth-first from the root, which is tested too. predicate decides whether a node's
        // children are visited, and predicate1 separately decides whether the node itself is
        // collected. For example, a node failing predicate but passing predicate1 is still
        // collected, but its children are never visited.
        BranchTreeNode root = (BranchTreeNode)tree.getRootNode();
        List list = new LinkedList();
        list.add(root);
        List list2 = new ArrayList();
        while (list.size() > 0)
        {
            BranchTreeNode node = (BranchTreeNode)list.removeFirst();
            ColumnRendererFactory item = node.getItem();
            if (node.getChildCount() > 0 && predicate.test(item))
                list.addAll(node.getChildren());
            if (predicate1.test(item))
                list2.add(node);
        }
        return list2;
    }

    /** Loads the sort order from the preferences. */
    private void syncSortMode(@NotNull Preferences prefs) {
        // Null prefs updates only the mode and the action flags: nothing is saved and nothing is
        // rebuilt.
        setSortMode(SortOrder.load(prefs), null);
    }

    void setSortMode(SortOrder sortMode2, @Nullable Preferences prefs) {
        sortMode = sortMode2;
        for (BranchSortAction sa : (List<BranchSortAction>) sortActions) {
            sa.setSelected(sortMode == sa.sortOrder);
        }
        // With prefs, the new order is saved, then the tree is rebuilt and listeners are notified.
        if(prefs != null) {
            sortMode2.save(prefs);
            refreshAndNotify();
        }
    }

    /** Collects all nodes of the tree, starting with the root. */
    final List collectAllNodes() {
        BranchTreeNode root = (BranchTreeNode)tree.getRootNode();
        // Breadth-first with the root first. For a root with children A and B, where A has child
        // C, the result is root, A, B, C.
        List list = new LinkedList();
        list.add(root);
        List list2 = new ArrayList();
        while (list.size() > 0) {
            BranchTreeNode node = (BranchTreeNode)list.removeFirst();
            list.addAll(node.getChildren());
            list2.add(node);
        }
        return list2;
    }

    /** Assigns "check" event listener and creates menu filler for the given selection state. */
    @Nullable
    private Consumer createMenuFiller(@Nullable SelectionState state){
        // Without a selection state there is no toggle action and no extra menu filler.
        if(state == null) return null;
        Action toggleAction =
                new BranchBrowserCheckState(this,state).createToggleAction();
        // The same action is both an event handler on the tree and the menu entry the filler adds.
        tree.addEventHandler(toggleAction);
        return new BranchBrowserMenuFiller(this,toggleAction,state);
    }

    private Set collectBranches(List nodes){
        Set set = new HashSet();
        for (BranchTreeNode node : (List<BranchTreeNode>)nodes) {
            if(node.getItem() instanceof NodeRef) set.add(node.getItem());
        }
        return set;
    }

    private void refreshAndNotify() {
        refreshTree();
        listeners.fireChanged(this);
    }

    private void refreshTree() {
        // The wall-clock time of the rebuild is logged only at debug level.
        long startTime = System.currentTimeMillis();
        updateTreeContents();
        if (log.isDebugEnabled()) {
            long endTime = System.currentTimeMillis();
            log.debug("Branch browser update took " + (endTime - startTime) + "ms");
        }
    }

    /**
     * The heavy one. Rebuilds the tree from the model and tries to keep the current
     * selection and expanded branches.
     */
    private void updateTreeContents() {
        // Snapshot taken before the rebuild. Set differences with the nodes afterwards give the
        // added and removed nodes, based on BranchTreeNode's equals and hashCode.
        HashSet oldNodes = new HashSet(collectAllNodes());

        // The preferred named node before the rebuild:
        BranchTreeNode target0 = findPreferredNode(oldNodes);

        // Names of the selected branches, before and after the rebuild:
        Set selectedBranches = new HashSet();
        // The keys of named nodes selected before the rebuild are gathered here. Keys still
        // selected afterwards are added below, so a branch selected at either point can be matched
        // among the new nodes by key.
        List selected = tree.getSelectedNodes();
        for (BranchTreeNode node : (List<BranchTreeNode>)selected) {
            if(node.getItem() instanceof NamedRef){
                selectedBranches.add(((NamedRef)node.getItem()).getKey());
            }
        }

        // The top-level category nodes after the rebuild:
        Set topNodes = new HashSet();

        // Nodes to expand once the refill is done: the local branches category on the first build,
        // and the parent of each visible named node.
        Set expandNodes = new HashSet();

        // The named nodes created by the rebuild:
        Set namedNodes = new HashSet();

        // endUpdate sits in finally, so a failing fillTree still closes the update.
        tree.beginUpdate();
        try {
            // Rebuild the model:
            if (settings != null) {
                // fillTree uses the current sortMode and adds each named node it creates to
                // namedNodes; topNodes keeps the root's NodeRef children.
                model.fillTree(settings,rootNode,sortMode,namedNodes);
                topNodes.addAll(BranchTreeNode.findChildrenOfType(rootNode, NodeRef.class));
            } else {
                rootNode.setChildren(Collections.emptyList());
            }
        } finally {
            tree.endUpdate();
        }

        for (BranchTreeNode node1 : (List<BranchTreeNode>)tree.getSelectedNodes()) {
            ColumnRendererFactory item = node1.getItem();
            if(item instanceof NamedRef){
                selectedBranches.add(((NamedRef)item).getKey());
            }
        }

        // Added nodes are the new nodes minus the old ones, and removed nodes are the old minus
        // the new. For example, old {r, a, b} and new {r, b, c} give added {c} and removed {a}.
        List value = collectAllNodes();
        Set addedNodes = new HashSet(value);
        addedNodes.removeAll(oldNodes);

        Set removedNodes = new HashSet(oldNodes);
        removedNodes.removeAll(new HashSet(value));

        // The named nodes that either match the selected nodes
        // or were restored automatically:
        Set matchedNodes;
        {
            // Three sources are tried in order, each only while matchedNodes is still empty. First
            // comes the model's own match against the old selection. Then come new named nodes
            // whose key was selected.
            matchedNodes = settings != null ?
                    new HashSet(model.findMatchingNodes(settings.getSource(), selected, addedNodes, oldNodes)) :
                    new HashSet();
            if (matchedNodes.isEmpty() && selectedBranches.size() > 0) {
                for (Object init : namedNodes) {
                    BranchTreeNode match = (BranchTreeNode) init;
                    // namedNodes holds only nodes created for named items, so the cast assumes a
                    // NamedRef item.
                    if (selectedBranches.contains(((NamedRef) match.getItem()).getKey())){
                        matchedNodes.add(match);
                    }
                }
            }
            // The last source needs exactly one node added, one removed and one selected. It
            // applies only if the added node equals the previously selected node.
            if (matchedNodes.isEmpty() &&
                addedNodes.size() == 1 && removedNodes.size() == 1 && selected.size() == 1) {
                if(Objects.equals(addedNodes.iterator().next(),selected.getFirst())){
                    matchedNodes.addAll(addedNodes);
                }
            }
        }

        // The topmost named node:
        BranchTreeNode initNode = findPreferredNode(namedNodes);
        // The fallback to the topmost flagged branch is used only without a pin state, and only
        // until the first build that has settings.
        if (matchedNodes.isEmpty()) {
            if (pinState == null && autoSelectPending && initNode != null) {
                matchedNodes.add(initNode);
            }
        }

        // On the first build with settings, expand the local branches category:
        if (settings != null && autoSelectPending) {
            // Clearing the flag here means the category expansion below, and the fallback above,
            // happen once per run of builds that have settings.
            autoSelectPending = false;
            // The lookup uses NodeRef equals and hashCode, unlike the identity checks in
            // setBranchSelected.
            Map topNodesByPathElement = new HashMap(topNodes.size());
            for (Object o : topNodes) {
                BranchTreeNode match = (BranchTreeNode) o;
                topNodesByPathElement.put((NodeRef)match.getItem(), match);
            }

            NodeRef loc = model.getLocalBranchesCategory();
            if(loc != null) {
                BranchTreeNode topNode = (BranchTreeNode)topNodesByPathElement.get(loc);
                if(topNode != null){
                    expandNodes.add(topNode);
                }
            }
        }

        // The nodes whose parent categories get expanded:
        Set visibleNodes = new HashSet(matchedNodes);

        // The preferred node's parent is expanded unless it has the same key as the node preferred
        // before the rebuild. An unchanged preferred branch therefore leaves expansion as it was.
        if (initNode != null) {
            NamedRef refField = null;
            if (target0 != null) refField = (NamedRef) target0.getItem();
            if(refField == null || !Objects.equals(((NamedRef)initNode.getItem()).getKey(),refField.getKey())) {
                visibleNodes.add(initNode);
            }
        }

        if (pinState != null) {
            // Only a rebuild that added exactly one node and removed none is checked further, and
            // only when the added node holds a NamedRef.
            if (addedNodes.size() == 1 && removedNodes.isEmpty()) {
                BranchTreeNode addedNode = (BranchTreeNode)addedNodes.iterator().next();
                BranchTreeNode parentNode = (BranchTreeNode) addedNode.getParent();
                ColumnRendererFactory addedItem = addedNode.getItem();
                if((addedItem instanceof NamedRef) && parentNode != null){
                    Object parentItem = parentNode.getItem();
                    if(parentItem instanceof LiteralBranchEntry){
                        // A LiteralBranchEntry parent is stepped over to reach the category node
                        // above it.
                        BranchTreeNode grandParentNode = (BranchTreeNode) parentNode.getParent();
                        parentItem = grandParentNode != null ? grandParentNode.getItem() : null;
                    }
                    if(parentItem instanceof NodeRef){
                        NodeRef rootRef = (NodeRef) parentItem;
                        NamedRef branchRef = (NamedRef)addedItem;
                        // If the category is the local branches one and the branch's commits are
                        // hidden, the filter is told to show them and the node is made visible.
                        boolean cond = !pinState.isCommitVisible(branchRef) && model.isLocalBranches(rootRef);
                        if(cond){
                            FilterState fs = new FilterState();
                            fs.setCommitFlag(branchRef,true);
                            pinState.applyState(fs);
                            visibleNodes.add(addedNode);
                        }
                    }
                }
            }
        }

        // For each NamedRef node, only the direct parent is expanded, and only when that parent
        // holds a NodeRef or a LiteralBranchEntry; grandparents are left as they are.
        for (BranchTreeNode visibleNode : (Set<BranchTreeNode>)visibleNodes) {
            Object visibleItem = visibleNode.getItem();
            if(!(visibleItem instanceof NamedRef)) continue;
            BranchTreeNode parentNode = (BranchTreeNode) visibleNode.getParent();
            if(parentNode == null) continue;
            visibleItem = parentNode.getItem();
            if(visibleItem instanceof NodeRef || visibleItem instanceof LiteralBranchEntry){
                expandNodes.add(parentNode);
            }
        }

        if (settings != null) {
            for (BranchTreeNode expandNode : (Set<BranchTreeNode>)expandNodes) {
                tree.setExpanded2(expandNode, true);
            }
            // The selection is replaced only when something matched; otherwise the tree keeps its
            // current selection.
            if(matchedNodes.size() > 0){
                tree.setSelectedNodes(matchedNodes);
            }
        } else {
            // With no settings, autoSelectPending is reset, so the next build with settings
            // repeats the first-build expansion and selection.
            autoSelectPending = true;
        }
    }

    /** Retrieves the topmost if any exists, named node from the nodes sequence. */
    @Nullable
    private BranchTreeNode findPreferredNode(Collection collection) {
        // Only flagged NamedRef nodes count. Without a comparator, the first flagged node in
        // iteration order wins, and a HashSet defines no order. With a comparator, the node whose
        // item compares lowest wins, and a tie keeps the earlier node.
        Comparator comparator = model.getComparator();
        BranchTreeNode node0 = null;
        for (BranchTreeNode node : (Collection<BranchTreeNode>)collection) {
            if (!(node.getItem() instanceof NamedRef)) continue;
            NamedRef namedRef = (NamedRef)node.getItem();
            if (namedRef.isFlagged()) {
                if (comparator == null) { node0 = node; break; }
                if (node0 == null || comparator.compare((NamedRef) node0.getItem(), namedRef) > 0) node0 = node;
            }
        }
        return node0;
    }

}
