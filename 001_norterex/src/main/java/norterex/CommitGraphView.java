/*
 * Drives a commit graph panel: it builds the graph controller, toolbar, filter strip and status
 * banners, and turns the view mode, branch choice and filters into graph roots. updateView
 * computes an AncestorScope and passes it to modelManager.setGraphRoots. applyModel, given a
 * RepositoryModel, stores it as repoSnapshot, queues the wanted selection, rebuilds graphState and
 * pushes the graph into the controller through showGraph. revealTarget and graphState are shared
 * by these steps, so reveal events, filter changes and restoreSelection set revealTarget before
 * forcing an update. Scrolling near the end asks for more commits, and getState turns the current
 * selection into a CommitListState.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;

final class CommitGraphView {
    /**
     * Integer setting declared by TruncateTagsLimitProp with default 1, shared at package level
     * for other graph code.
     */
    static final IntegerProperty truncateTagsLimit = new TruncateTagsLimitProp();

    /**
     * Empty-graph message set at construction and again in showGraph until a graph arrives.
     */
    private static final String LOADING = UiStrings.ellipsizeSpaced("Loading");

    @NotNull
    private final ModelManager modelManager;
    @NotNull
    private final RefFilter refFilter;
    final CommitGraphController container;
    private final Composite mainPanel;
    private final ChoiceButton branchChoice;
    /**
     * True when the branch choice's second entry is selected; updateView then limits history and
     * working-tree modes to HEAD with full logs.
     */
    private boolean onlyHeadBranch;
    private final RepositoryStateBanner ids;
    private final LocalChangesBanner localChangesBanner;
    private final LfsStatusPanel panel;
    private final FilterStatusStrip graphFilterPanel;
    @NotNull
    private final ModeStateManager selectionManager;

    private final GraphSettings graphSettings;
    private final GraphRefColors refsColors;
    private final ThemeColorProvider colorManager;
    @NotNull
    final CommandProcessingAware resources;
    private final CommitSelectionListener refRefresher;
    private final MarkedCommitsTracker expansionTracker;
    private final PanelSwitcher panelSwitcher;
    private final ChangedKeysListener preferencesListener;
    private final ChangeRegistry changeRegistry;
    private final LogGraphFilter branchFilter;
    private final GraphLinkMenu linkMenu;
    private final Preferences preferences;
    private final SelectionTracker overlayState;
    /** State controlling this view. */
    ViewOptions graphState;
    /**
     * Last model given to applyModel; showGraph and selectCommit read the graph from here rather
     * than from modelManager.
     */
    RepositoryModel repoSnapshot;
    private final DelayedIndicator busyIndicator;
    /** Set on the first model change, once the expansion state has been cleared. */
    private boolean initialized;
    @Nullable
    private Focus revealTarget;

    public CommitGraphView(@NotNull final ModelManager modelManager, @NotNull ControlLayouter layout, @NotNull RevisionViewModel revCtrl, @NotNull final RefFilter refFilter, @NotNull final ModeStateManager selectionManager, @NotNull final AppContext appContext, @NotNull final CommandProcessingAware resources, @NotNull final ThemeColorProvider colorManager) {
        this.modelManager = modelManager;
        this.refFilter = refFilter;
        this.selectionManager = selectionManager;
        this.graphSettings = appContext.getGraphSettings();
        this.colorManager = colorManager;
        this.resources = resources;
        this.refsColors = new GraphRefColors(colorManager);
        // Read once here, so this base scheme keeps the value in force at construction; the
        // refs-mode scheme built in applyModel always passes false instead.
        boolean isCompactMode = GraphColumnGroup.skipDrawingGraphProp.getValueSynchronized();
        // Refs under refs/pulls/ take the color of their pull-request timeline item via
        // BadgeRenderer; for any other ref, or when that lookup yields null, the ref's hash color
        // is used.
        this.refRefresher = GraphController.wrapWithHighlighters(new BranchColorScheme(this.refsColors, colorManager, (BiFunction<CommitRef3, ConnectorColors, Color>) (@NotNull final CommitRef3 ref, @Nullable final ConnectorColors connector) -> {
            Color colorOfTheRef;
            if (ref.getFullName().startsWith("refs/pulls/")) {
                colorOfTheRef = NullableValue.map(modelManager.getModel().getPullRequestTimeline().findItem(ref), pullRequest -> BadgeRenderer.colorFor(pullRequest, connector));
            } else {
                colorOfTheRef = null;
            }
            return colorOfTheRef != null ? colorOfTheRef : BranchColorAssigner.hashColor(ref, connector);
        }), isCompactMode, colorManager);
        GravatarCache gravatarImageLoader = appContext.getGravatarCache();
        DrawerFactory drawerFactory = DrawerFactory.createFactory(false);
        this.preferences = appContext.getPreferences();
        // Initial options for the current mode; tags are shown unless the
        // std.graph.history.showTags preference is false, which defaults to true.
        this.graphState = ViewOptions.forScope(selectionManager.getMode(), this.refRefresher, preferences.getBoolean("std.graph.history.showTags", true));
        AuthorColumn authorColumn = new AuthorColumn(
                appContext.getDisplayContext(), "log.git", this.preferences, gravatarImageLoader);
        this.mainPanel = layout.getContainer();
        this.container = new CommitGraphController(false, appContext.getDisplayContext(), RowDecorator.DEFAULT, this.refsColors, this.refRefresher, StatLogger.NO_OP, (graphPanel, gridSize, row, c) -> {
            // Only rows whose local ref is a BranchRow with a known pull request get a
            // PullRequestDrawer. Every other row is drawn by the shared factory.
            PullRequestItem pullRequest = (PullRequestItem) NullableValue.ofType(graphPanel.getLocalRef(), BranchRow.class).map(data -> ((BranchRow) data).getRef()).map(ref -> modelManager.getModel().getPullRequestTimeline().findItem((CommitRef3) ref)).get();
            if (pullRequest != null) {
                return new PullRequestDrawer(pullRequest, Assertions.requireNotNull(graphPanel.getLocalRef()), gridSize, row, c);
            }
            return drawerFactory.createDrawer(graphPanel, gridSize, row, c);
        }, false, false, authorColumn, revealEvent -> {
            // A reveal event replaces the reveal target with the event's commits and forces
            // updateView to send roots that include them.
            this.revealTarget = this.selectionManager.revealNode(((Set<Sha1Digest>) revealEvent.getPaths()).stream().map(commit -> new RefWrapper(commit)).collect(Collectors.toSet()), true);
            this.updateView(true);
        }, null);

        FirstParentHighlightRenderer.installHighlightRefresh(this.container);

        branchChoice = new ChoiceButton(mainPanel, "All branches", "Only current branch (HEAD)");
        // onlyHeadBranch is still false at this point, so the view starts on All branches.
        branchChoice.setSelectedIndex(this.onlyHeadBranch ? 1 : 0);
        branchChoice.addListener(SWT.Selection, event -> {
            // Index 1 is Only current branch (HEAD); each change recomputes the roots without
            // forcing.
            this.onlyHeadBranch = this.branchChoice.getSelectedIndex() == 1;
            updateView(false);
        });
        PersistentSearchOptions persistentSearchOptions = appContext.getGraphSettings().getFilterConfig();
        this.branchFilter = new LogGraphFilter(persistentSearchOptions, true);
        this.branchFilter.addListener(selectedOnly -> {
            // When a reveal target exists it is replaced: with selectedOnly and exactly one
            // selected commit, that commit becomes the target, otherwise an empty set is revealed.
            // The update is forced either way.
            RefWrapper selectedRef = null;

            if (this.revealTarget != null) {
                if (selectedOnly) {
                    Set<Sha1Digest> set = RefNodeInfo.collectRefs(this.container.getSortedSelection());
                    if (set.size() == 1) {
                        selectedRef = new RefWrapper(set.iterator().next());
                    }
                }
                this.revealTarget = selectionManager.revealNode(selectedRef != null ? Collections.singleton(selectedRef) : Collections.emptySet(), selectedRef != null);
            }

            updateView(true);
        });

        // The switcher's callback refreshes the graph controller; its border composite hosts the
        // graph table created next.
        this.panelSwitcher = new PanelSwitcher(mainPanel, () -> refreshGraph());
        final BorderedPanel switcherComposite = this.panelSwitcher.getTheme();
        this.container.createGraph(switcherComposite.getBorderComposite());
        this.container.setEmptyMessage(CommitGraphView.LOADING);
        CursorManager cursorManager = new CursorManager();
        cursorManager.addControl(this.container.getGraphView().getTableControl());
        this.linkMenu = this.container.createLinkMenu(cursorManager);
        // Changes to expanded commits trigger an unforced update; the pending set is read back in
        // updateView when only HEAD is shown.
        this.expansionTracker = this.container.installSelectionTracker(cursorManager, () -> this.updateView(false));
        // Only the last visible row matters for paging; see loadMoreIfNeeded.
        this.container.getGraphView().addVisibleRangeListener((VisibleRangeListener) (firstRow, lastRow) -> loadMoreIfNeeded(lastRow));

        CommitFilesPanel filesPanel = new CommitFilesPanel(this.branchFilter, this.container, persistentSearchOptions, this.mainPanel);
        // Each panel item is cast back to its own type so applyModel and addListener can drive it
        // directly.
        graphFilterPanel = (FilterStatusStrip) panelSwitcher.addItem(new FilterStatusStrip(new ToggleAdapter(this, filesPanel), this.branchFilter, container));
        this.ids = (RepositoryStateBanner) panelSwitcher.addItem(new RepositoryStateBanner());
        this.localChangesBanner = (LocalChangesBanner) panelSwitcher.addItem(new LocalChangesBanner());
        this.panel = (LfsStatusPanel) panelSwitcher.addItem(new LfsStatusPanel());

        Control panelControl = panelSwitcher.createPanel(switcherComposite);
        final CardPanel toolbarStack = new CardPanel(mainPanel);
        final Toolbar toolbar = new Toolbar(toolbarStack, false, true, false);
        // The options menu always lists the author column's entries; the bisect submenu is added
        // only in history mode.
        toolbar.addButton(Icons.getEditorOptions(), "Options", menu -> {
            authorColumn.buildMenu(menu);
            if (selectionManager.getMode() == ViewSection.history) {
                menu.addSeparator();
                menu.add(new AdvancedBisectMenu(this, preferences));
            }
        });
        final Label label = new Label(toolbarStack, SWT.NONE);
        label.setImage(Icons.getRefreshing16Empty());

        // The branch choice, the file filter container and the toolbar stack share the layout's
        // last row, each in its own column.
        layout.layoutControl((Consumer<GridBuilder>) grid -> {
            final int row = grid.lastRowIndex();
            grid.addControl(this.branchChoice, row, grid.lastColumnIndex(), Alignment.FILL, Alignment.BEGIN);
            grid.addDefaultColumnFixed();
            grid.addControl(filesPanel.getContainer(), row, grid.lastColumnIndex(), Alignment.CENTER, Alignment.FILL);
            grid.addDefaultColumnFixed();
            grid.addControl(toolbarStack, row, grid.lastColumnIndex(), Alignment.CENTER, Alignment.FILL);
        }, panelControl);

        // The callback shows the busy label with the given image, or switches back to the toolbar
        // when the image is null.
        busyIndicator = new DelayedIndicator(layout.getContainer(), 1000, (Consumer<Image>) image -> {
            if (image != null) {
                label.setImage(image);
                toolbarStack.showCard(label);
            } else {
                toolbarStack.showCard(toolbar);
            }
        });
        container.setRefFilterListener(this.createController(revCtrl, appContext));
        // overlayState.selection supplies the branch state that getState reports unless exactly
        // one pull request is selected.
        overlayState = new SelectionTracker(this.container);
        container.getGraphView().setSelectionHandler(this.overlayState);

        // Any ref filter change recomputes the roots without forcing.
        refFilter.addListener(filter -> updateView(false));

        // Any change under settings.preferences forces a model refresh; dispose unregisters this
        // listener.
        preferencesListener = set -> modelManager.refresh(true, Collections.emptyList(), true);
        changeRegistry = appContext.getChangeRegistry();
        changeRegistry.register("settings.preferences", preferencesListener);
        // The model's working flag drives the busy indicator, posted through
        // DisplayManager.asyncExec with the label as its widget.
        modelManager.addRefreshListener(working -> DisplayManager.asyncExec(() -> busyIndicator.setShowing(working), label));
    }

    /**
     * Stops preference-driven refreshes and pending expansions before the widgets are disposed,
     * then drops the model snapshot.
     */
    public void dispose() {
        changeRegistry.unregister(preferencesListener);
        expansionTracker.clearPending();
        panelSwitcher.dispose();
        mainPanel.dispose();
        repoSnapshot = null;
    }

    public Control getPanel() {
        return this.mainPanel;
    }

    /**
     * Without a repository this returns EMPTY. Otherwise it collects the selected nodes of the
     * graph's branch state, and a pull request only when exactly one selected node carries one.
     */
    public CommitListState getState() {
        final RepositoryModel model = this.modelManager.getModel();
        RepositoryInfo repository = model.getRepoInfo();
        if (repository == null) {
            return CommitListState.EMPTY;
        }

        // The sorted selection goes into the state unfiltered, next to the filtered
        // CommitSelection3 built below.
        List<CommitNode> list = container.getSortedSelection();

        final BranchState selectionState = this.overlayState.selection;

        CommitGrouping helper = new CommitGrouping(graphSettings);
        List<PullRequestItem> selectedPullRequests = new ArrayList<>();
        // Every selected node is added to the grouping helper; nodes whose extra is a
        // PullRequestNode also record their pull request.
        for (CommitNode node : list) {
            PullRequestNode pullRequestNode = node.getExtra() instanceof PullRequestNode extra ? extra : null;
            if (pullRequestNode != null) {
                selectedPullRequests.add(pullRequestNode.getPullRequest());
            }

            helper.addCommit(node);
        }
        // The graph's branch state is set after the selection, so that filterList compares the
        // selected nodes with it. This requires a commit graph whenever a repository exists.
        helper.setBranch(Assertions.requireNotNull(model.getRepository()).getBranchState());
        CommitSelection3 selection = CommitSelection3.fromItems(helper.filterList(list, false), null, repository);

        final BranchState branchState;
        final PullRequestItem pullRequest;
        if (selectedPullRequests.size() == 1) {
            branchState = null;
            pullRequest = selectedPullRequests.getFirst();
        } else {
            branchState = selectionState;
            pullRequest = null;
        }
        return new CommitListState(list, container.getSelectedCommit(), selection, helper, branchState, pullRequest, model);
    }

    public void addRefreshListener(final Runnable run) {
        container.addListener((RowSelectionListener) () -> run.run());
    }

    public void setActionHandlers(final Consumer fileR, final Consumer commitsR, final Consumer enableCAIR) {
        // Only one consumer runs per double click: a state wins over changes, and changes win over
        // commits.
        container.addDoubleClickListener((commits, state, layout, changes) -> {
            if (state != null) {
                fileR.accept(state.getBranch());
            } else if (changes != null) {
                enableCAIR.accept(changes);
            } else if (commits != null) {
                commitsR.accept(commits);
            }
        }, true);
    }

    public void addMenuProvider(PopupMenuFiller listener) {
        this.linkMenu.setDelegate(listener);
    }

    public void addAction(Action action) {
        this.container.addAction(action);
    }

    public void addListener(ActionRegistryImpl registry) {
        // Binds the repository banner, the local-changes button and the LFS panel's detail button,
        // which runs stdSetModeWt, to the registry's actions.
        this.ids.bindActions(registry);
        this.localChangesBanner.createActionButton(registry);
        this.panel.setDetailButton(registry.getAction(ActionIds.stdSetModeWt));
    }

    public void refreshGraph() {
        container.refreshGraph();
    }

    public void refreshView() {
        updateView(false);
    }

    /**
     * Rebuilds the shown graph when forced or when the controller's filter no longer matches the
     * new graph; otherwise it only reselects nodes. Selection sources are tried in order: the
     * update's nodes, the mode manager's target node, then the reveal target.
     */
    void applyModel(@NotNull RepositoryModel model, @NotNull NodeSelection update, boolean force) {
        this.repoSnapshot = model;
        Set<RefWrapper> nodesToSelect = update.getNodes();
        CommitGraph graph = model.getRepository();
        boolean graphChanged = !container.matchesFilter(graph);
        if (force || graphChanged) {
            if (nodesToSelect.size() >= 1) {
                prepareSelection(nodesToSelect, graph);
            } else {
                // With no nodes requested, the mode manager's target node is used; a target
                // without a commit id queues nothing because the set is empty.
                CommitNode pendingNode = selectionManager.getTargetNode();
                if (pendingNode != null) {
                    Sha1Digest commitId = pendingNode.getCommitId();
                    prepareSelection(commitId != null ? Collections.singleton(new RefWrapper(commitId)) : Collections.emptySet(), graph);
                } else if (revealTarget != null && differs(container.getSelection(), graph) && !prepareSelection(revealTarget.getNodeSet(), graph)) {
                    prepareSelection(model.getFilteredRefs(revealTarget), graph);
                }
            }
            try {
                boolean refsView = false;
                boolean markRefs = false;
                boolean historyView = false;
                CommitSelectionListener listener = this.refRefresher;
                ViewSection mode = selectionManager.getMode();
                // Working-tree mode shows no graph; the finally block still clears the selection
                // queued above.
                if (mode == ViewSection.wt) {
                    return;
                }
                if (mode == ViewSection.history) {
                    markRefs = true;
                    historyView = true;
                } else if (mode == ViewSection.refs) {
                    refsView = true;
                    CommitRef3 headRef = graph != null && graph.getHead() != null ? CommitNode.findUniqueHead(graph.getHead()) : null;
                    GraphColorScheme colorContext = new GraphColorScheme(colorManager);
                    // Evaluated lazily: the head's hash color when a unique head exists and
                    // headLinePreservesColorProp is set, otherwise the scheme's connector head
                    // color.
                    Supplier<Color> headColor = () -> headRef != null && HeadLineStyler.headLinePreservesColorProp.getValueSynchronized() ? BranchColorAssigner.hashColor(headRef, colorContext.getConnectorColors()) : colorContext.getConnectorHeadColor();
                    // In refs mode the head gets that color, refs listed by
                    // RepositoryModel.getRefNames get hash colors, and every other ref gets null
                    // from this function.
                    listener = GraphController.wrapWithHighlighters(new BranchColorScheme(refsColors, colorManager,
                            (BiFunction<CommitRef3, ConnectorColors, Color>) (ref, connector) -> ref.isHead() ? headColor.get() : RepositoryModel.getRefNames(model).contains(ref) ? BranchColorAssigner.hashColor(ref, connector) : null),
                            false, colorManager);
                    // Refs are marked only when the filter set holds at least one head ref.
                    markRefs = graphState.filterSet != null && ((Set<CommitRef3>) graphState.filterSet).stream().anyMatch(ref -> ref.isHead());
                }
                if (!this.initialized) {
                    expansionTracker.clearPending();
                    this.initialized = true;
                }
                graphState = ViewOptions.withOptions(mode, listener, refsView, markRefs, historyView, graphState);
                // showGraph is told whether the new graph differs in refs or head from the one
                // shown; the callback refreshes the banners and filter strip and returns true.
                if (showGraph(differs(container.getSelection(), graph), composite -> {
                    localChangesBanner.onStateChanged(model);
                    panel.setLfsStates(NullableValue.map(model.getBranchData(), RefSelector::getLfsStates));
                    ids.setRepository(model.getRepoInfo());
                    graphFilterPanel.setSelection(graph);
                    panelSwitcher.getControl().update();
                    return true;
                }) != SetState.updated) {
                    graphFilterPanel.setSelection(graph);
                    localChangesBanner.onStateChanged(model);
                    panel.setLfsStates(NullableValue.map(model.getBranchData(), RefSelector::getLfsStates));
                    selectInGraph(nodesToSelect);
                }
            } finally {
                // Runs on every path, including the working-tree return, so a selection queued by
                // prepareSelection is not left pending.
                container.setPendingSelection(Collections.emptySet());
            }
            return;
        }
        // Neither forced nor changed: the shown graph stays and only the requested nodes are
        // selected.
        selectInGraph(nodesToSelect);
    }

    public void resetState() {
        // Adopts the mode manager's current focus as the reveal target without updating the view.
        this.revealTarget = this.selectionManager.getFocus();
    }

    public void restoreSelection() {
        Focus focus = this.selectionManager.getFocus();
        if (focus == null) {
            return;
        }
        if (Objects.equals(focus, this.revealTarget)) {
            /* Same target: try to select its nodes without reloading the graph. */
            if (selectNodes(focus.getNodeSet())) {
                return;
            }
            if (selectNodes(this.modelManager.getModel().getFilteredRefs(focus))) {
                return;
            }
        }
        // Otherwise the focus becomes the reveal target and a forced update recomputes roots that
        // include it.
        this.revealTarget = focus;
        updateView(true);
    }

    public RefNameSet getGraphSelection() {
        return CommitGraphController.refNamesOf(this.container);
    }

    /** Returns a new wrapper around the graph. */
    public CommitRevealerImpl getCommitSource() {
        return new CommitRevealerImpl(this.container);
    }

    /**
     * Select a specified {@code revision}, if it is part of the current graph.
     */
    public void selectCommit(@Nullable final Sha1Digest revision) {
        // Uses the snapshot stored by applyModel, not the live model; a revision missing from that
        // graph is ignored.
        final CommitGraph graph = this.repoSnapshot.getRepository();
        if (graph == null) {
            return;
        }
        final CommitNode node = graph.findNode(revision, true);
        if (node != null) {
            this.container.revealCommit(node, false, RefSelectionMode.PRESERVE);
        }
    }

    /**
     * Builds row and ref filters from the current graphState and hands the snapshot's graph to the
     * controller; applyModel compares the returned SetState with updated. A snapshot must already
     * be stored.
     */
    private SetState showGraph(boolean graphChanged, @Nullable Updatable callback) {
        RepositoryModel model = Assertions.requireNotNull(repoSnapshot);
        ScopeFilter rowOptions = new ScopeFilter(graphState.scope, graphState.expanded);
        RefListFilter rowFilter = new RefListFilter(model, graphState.filterSet, graphState.includeHidden, graphState.withTags);
        CommitGraph graph = model.getRepository();
        container.updateEmptyMessage("", LOADING, graph);
        return container.setSelection(graph, null, graphChanged, graphState.followHistory, graphState.options, rowOptions, rowFilter, callback);
    }

    /** Requests more commits once the view has been scrolled close to its end. */
    private void loadMoreIfNeeded(int row) {
        int rowCount = this.container.getGraphView().getItemCount();
        CommitGraph graph = this.container.getSelection();
        // Pages only when a graph is shown, it is not closed, nothing is loading, and the row
        // reaches 90% of the rows with integer division: with 250 rows, 250 * 9 / 10 = 225, so
        // rows 225 and above ask for more.
        if (graph != null && !graph.isClosed() && !modelManager.isLoading() && row >= rowCount * 9 / 10) {
            modelManager.extendGraph();
            return;
        }
    }

    /**
     * Unlike selectNodes, refs whose node is missing from the shown graph are skipped and the rest
     * are still selected.
     */
    private void selectInGraph(@NotNull Set<RefWrapper> refs) {
        if (refs.isEmpty()) {
            return;
        }
        CommitGraph graph = container.getSelection();
        if (graph == null) {
            return;
        }
        List<CommitNode> nodes = new ArrayList<>();
        for (RefWrapper ref : refs) {
            CommitNode node = graph.findNode(ref.getRef());
            if (node != null) {
                nodes.add(node);
            }
        }
        container.setCommits(nodes, true);
    }

    /**
     * Queues the selection of the given refs for the next graph update.
     *
     * @return {@code false} if nothing was queued.
     */
    private boolean prepareSelection(@NotNull Set<RefWrapper> refs, @Nullable CommitGraph graph) {
        // Queues nothing unless every ref resolves to a node of the given graph; one unknown
        // commit aborts the whole request.
        if (!refs.isEmpty() && graph != null) {
            Set<Sha1Digest> commitIds = new HashSet<>();
            for (RefWrapper ref : refs) {
                Sha1Digest commitId = ref.getRef();
                if (graph.findNode(commitId) == null) {
                    return false;
                }
                commitIds.add(commitId);
            }
            Set changes = new HashSet<>();
            // The head's id stands in for a null entry in refs.
            CommitNode selectedNode = graph.getHead();
            Sha1Digest selectedId = selectedNode != null ? selectedNode.getCommitId() : null;
            // A null id becomes a ResetRefSelection on the head, with deselections computed
            // against an empty set; without a head id the request fails. The null is removed
            // before the id selection is added.
            if (commitIds.contains(null)) {
                if (selectedId == null) {
                    return false;
                }
                changes.add(new ResetRefSelection(selectedId, null, true));
                addDeselections(Collections.emptySet(), changes, selectedId);
                commitIds.remove(null);
            }
            // The id selection is queued with deselections of other marked nodes; the whole set
            // goes to container.setPendingSelection, and applyModel clears it after the graph
            // update.
            changes.add(new CommitIdSelection(commitIds, null));
            addDeselections(commitIds, changes, selectedId);
            container.setPendingSelection(changes);
            return true;
        }
        return false;
    }

    /** Adds changes for the marked nodes outside of {@code commitIds}, if all of {@code commitIds} are marked. */
    private void addDeselections(@NotNull Set<Sha1Digest> commitIds, @NotNull Set changes, @Nullable Sha1Digest selectedId) {
        // Marked nodes are the controller's selected commits; only those whose ids are in
        // commitIds count toward the check below.
        Set<CommitNode> markedNodes = container.getSelectedCommits();
        Set<Sha1Digest> markedIds = new HashSet<>();
        for (CommitNode node : markedNodes) {
            Sha1Digest commitId = node.getCommitId();
            if (commitIds.contains(commitId)) {
                markedIds.add(commitId);
            }
        }
        // If any requested id is not yet marked, nothing is added. An empty commitIds always
        // passes, so every marked node then gets a change.
        if (!markedIds.containsAll(commitIds)) {
            return;
        }
        for (CommitNode node : markedNodes) {
            Sha1Digest commitId = node.getCommitId();
            if (!commitIds.contains(commitId)) {
                // A marked node with a null id maps to a ResetRefSelection on the head, and is
                // skipped when there is no head.
                if (commitId != null) {
                    changes.add(new CommitIdSelection(commitId, null));
                    continue;
                }
                if (selectedId != null) {
                    changes.add(new ResetRefSelection(selectedId, null, true));
                }
            }
        }
    }

    /**
     * Computes the graph roots for the current mode and sends them to the model manager; without a
     * remote ref snapshot nothing happens, not even the branch choice visibility.
     */
    private void updateView(boolean force) {
        ViewSection mode = this.selectionManager.getMode();

        RefSnapshot refSnapshot = this.modelManager.getModel().getRemoteState();
        if (refSnapshot == null) {
            return;
        }

        // The branch choice applies only to history mode.
        this.branchChoice.setVisible(mode == ViewSection.history);

        Set<CommitRef3> refs = null;
        boolean needFullLogs = false;
        RebaseStrategy filterState = branchFilter.getActiveFilter();

        final AncestorScope ancestorScope;
        if (mode == ViewSection.refs) {
            Focus target = this.revealTarget;
            Set<CommitRef3> visibleRefs = ((Set<ReferenceItem>) this.refFilter.filterRefs(refSnapshot)).stream().map(refEntry -> refEntry.getRef()).collect(Collectors.toSet());
            // In refs mode the roots are the refs passing refFilter; a RefsFocus target naming any
            // ref outside them is dropped rather than passed to AncestorScope.create.
            if (revealTarget instanceof RefsFocus && !visibleRefs.containsAll(((RefsFocus) revealTarget).getNodes())) {
                target = null;
            }
            refs = visibleRefs;
            ancestorScope = AncestorScope.create(visibleRefs, filterState, target);
        } else if (mode == ViewSection.stashes) {
            // Stash mode starts from HEAD with stashes and reflog mode from HEAD alone; both need
            // full logs.
            ancestorScope = AncestorScope.create(BranchScopeKind.headWithStashes, filterState, revealTarget, null);
            needFullLogs = true;
        } else if (mode == ViewSection.reflog) {
            ancestorScope = AncestorScope.create(BranchScopeKind.head, filterState, revealTarget, null);
            needFullLogs = true;
        } else {
            Assertions.assertTrue(mode == ViewSection.history || mode == ViewSection.wt);

            BranchScopeKind scope;
            Set<CommitRef3> commitsOfExpandedRefs;

            // Only-HEAD needs full logs and passes the expansion tracker's pending refs;
            // all-branches uses local and main branches with no expansion set.
            if (this.onlyHeadBranch) {
                scope = BranchScopeKind.head;
                needFullLogs = true;
                commitsOfExpandedRefs = expansionTracker.getPending();
            } else {
                scope = BranchScopeKind.localAndMainBranches;
                commitsOfExpandedRefs = null;
            }

            ancestorScope = AncestorScope.create(scope, filterState, revealTarget, commitsOfExpandedRefs);
        }
        // refs is non-null only in refs mode; force is passed to the model manager unchanged.
        this.graphState = ViewOptions.withFilter(refs, needFullLogs, graphState);
        this.modelManager.setGraphRoots(ancestorScope, force);
    }

    /**
     * Selects the nodes of the given refs.
     *
     * @return {@code false} if the set is empty or a node is missing.
     */
    private boolean selectNodes(@NotNull Set<RefWrapper> set) {
        if (set.isEmpty()) {
            return false;
        }

        final List<CommitNode> list = new ArrayList<>();
        for (final RefWrapper ref : set) {
            // Looks nodes up through the controller, unlike selectInGraph which asks the graph;
            // one missing node cancels the whole selection.
            CommitNode node = this.container.findNode(ref.getRef());
            if (node == null) {
                return false;
            }
            list.add(node);
        }

        container.setCommits(list, true);
        return true;
    }

    /**
     * Builds the drop handler for the graph from a move/squash action and a drop menu, both given
     * ModeProvider::ensureClean.
     */
    private AbstractDropTarget createController(RevisionViewModel revisionModel, AppContext appContext) {
        final MoveSquashCommitAction moveAction = new MoveSquashCommitAction(null, BranchActionSet.HISTORY_TAB, appContext.getGitSettings(), GitFlowState.BRANCH_FILTER);
        final DropMenuBuilder menuBuilder = new DropMenuBuilder(container.getControl(), appContext, ModeProvider::ensureClean);
        return new LogCommandHandler(this, appContext, moveAction, menuBuilder, false, ModeProvider::ensureClean, revisionModel);
    }

    /**
     * Two graphs count as the same only when both exist, their ref collections are equal and their
     * heads have equal keys; nothing else about the commits is compared.
     */
    private static boolean differs(@Nullable final CommitGraph graph, @Nullable final CommitGraph other) {
        if ((graph == null) || (other == null)) {
            return true;
        }
        if (!graph.getRefs().equals(other.getRefs())) {
            return true;
        }
        final CommitNode node = graph.getHead();
        final CommitNode otherNode = other.getHead();
        if (!Objects.equals(CommitNode.keyOf(node), CommitNode.keyOf(otherNode))) {
            return true;
        }
        return false;
    }
}
