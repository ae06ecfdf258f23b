/*
 * Builds and owns the commit graph of a log window: a filter (LogGraphFilter), a view model
 * (FocusSafeGraphView), a presenter (GraphSelectionHandler), a reveal handler, and several
 * coloring schemes the user can switch between. The constructor wires these final parts together.
 * attach then supplies the side panels, and GraphTab fills the package-private widget fields that
 * GraphSelectionHandler and the filter actions read later. populateActions registers the actions,
 * which are placed in the toolbar and options menu only when buildActions' deferred content runs
 * inside refreshLayout. reloadGraph and reapplyFilter change the filter text while the presenter's
 * refreshing flag is held, and a finally block clears it.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;

public class GraphController {
    private static final Logger2 LOG = Log.getLogger("norterex.log.graph.filter");

    /**
     * The view model, a FocusSafeGraphView. The presenter, the reveal callback, both colorers and
     * the coloring actions all use this one instance.
     */
    final RefLogPanelModel graphView;
    final LogGraphPresenter graphPresenter;
    /**
     * Default coloring: branch colors with bisect, merge-gray and first-parent layers, run through
     * CommitGraphColorer. It is registered as the "default" coloring action.
     */
    private final CommitSelectionListener filterSource;
    private final WorkingTreeIndexState options;
    private final ThemeColorProvider context;
    /**
     * Built from the persisted filter config and the topological-filtering flag. It is shared with
     * the presenter, GraphTab and the topo filtering action.
     */
    final LogGraphFilter graphSource;
    /**
     * Holds the node cache and the root set. loadCommitsWithNodeCache reads both while holding
     * this object's monitor.
     */
    @NotNull
    private final RootSetHolder graphData;
    /**
     * Null for the general log. FILE turns on file mode in the presenter and adds the Include
     * Merge actions, and only a null value gets the RepositoryStateBanner.
     */
    @Nullable
    final EntryKind viewMode;
    private final SelectionSource scheduler;

    /**
     * Not null-checked. GraphTab hands it to graphView.attachTo.
     */
    final CursorManager rootListener;
    private final DefaultRevealHandler uiDispatcher;
    /**
     * Colorers over graphView that back the Branch and Mergeable coloring actions. GraphTab
     * refreshes both whenever the graph content changes.
     */
    final ReachabilityGraphColorer indexUpdater;
    final LaneGraphModel pathUpdater;
    private final Preferences preferences;
    /**
     * Varying lane coloring, registered as the "varying" coloring action.
     */
    private final CommitSelectionListener laneColors;

    /**
     * Side panels set by attach. GraphSelectionHandler writes selection content into nodeSelection
     * and, when it is present, into infoPanel.
     */
    CommentsDetailPanel nodeSelection;
    @Nullable
    PullRequestRefresher infoPanel;
    /**
     * Read by populateActions for the tracked remote branches toggle, so attach must come first.
     */
    private AnchorTracker settings;
    /**
     * Assigned by GraphTab.createControl and null until then. Every method that calls through it
     * needs that step done first.
     */
    FilterBarController filterController;
    PanelBuilder toolbar;
    /**
     * Deferred toolbar content stored by buildActions and consumed by refreshLayout.
     */
    private PanelContent toolbarActions;
    Control graphControl;
    @Nullable
    RepositoryStateBanner extraFilterSection;
    PanelSwitcher panelHost;
    /**
     * Created by GraphTab.createControl as PanelSwitcher items. GraphSelectionHandler updates them
     * on each selection.
     */
    FilterStatusStrip highlightHandler;
    HistoryWarningPanel commitDetailsHandler;
    LfsStatusPanel pathSetFilter;

    /**
     * Layers highlighting around a base coloring, innermost first: an optional BisectColorer, then
     * MergeCommitGrayStyle, then FirstParentHighlightRenderer. With highlight false, colors
     * becomes FirstParentHighlightRenderer(MergeCommitGrayStyle(colors)). With highlight true, a
     * BisectColorer sits between MergeCommitGrayStyle and colors.
     */
    public static CommitSelectionListener wrapWithHighlighters(CommitSelectionListener colors, boolean highlight, ThemeColorProvider colorProvider) {
        if (highlight) {
            colors = new BisectColorer(colors, colorProvider);
        }
        return new FirstParentHighlightRenderer(new MergeCommitGrayStyle(colors, colorProvider), colorProvider);
    }

    public GraphController(@NotNull RootSetHolder graphData, @Nullable EntryKind viewMode, AppContext appContext, @NotNull NodeAcceptor nodeAcceptor,
                           @NotNull RowDecorator rowDecorator, @NotNull RevisionCache revisionCache,
                           @NotNull RepositoryClientFactory clientFactory, @NotNull ComponentDispatcher dispatcher, @NotNull SelectionSource scheduler,
                           CursorManager rootListener,
                           WorkingTreeIndexState options, @Nullable LogUpdateExtra updateExtra,
                           @NotNull Function function, @NotNull StatLogger statLogger,
                           @NotNull ThemeColorProvider context, @Nullable CommitSink commitSink,
                           TaskQueue taskQueue,
                           ShellScope shellScope) {
        if (graphData == null) {
            failNull(0);
        }
        if (nodeAcceptor == null) {
            failNull(1);
        }
        if (rowDecorator == null) {
            failNull(2);
        }
        if (revisionCache == null) {
            failNull(3);
        }
        if (clientFactory == null) {
            failNull(4);
        }
        if (dispatcher == null) {
            failNull(5);
        }
        if (scheduler == null) {
            failNull(6);
        }
        if (function == null) {
            failNull(7);
        }
        if (statLogger == null) {
            failNull(8);
        }
        if (context == null) {
            failNull(9);
        }
        this.graphData = graphData;
        this.viewMode = viewMode;
        this.scheduler = scheduler;
        this.rootListener = rootListener;
        this.options = options;
        this.context = context;
        // Preferences feed both the initial coloring choice and the coloring toggle actions.
        this.preferences = appContext.getPreferences();
        final GraphSettings graphSettings = appContext.getGraphSettings();
        final ChangeRegistry changeRegistry = appContext.getChangeRegistry();

        final PersistentSearchOptions filterConfig = graphSettings.getFilterConfig();
        boolean topoFiltering = graphSettings.isTopoFiltering();

        this.graphSource = new LogGraphFilter(filterConfig, topoFiltering);

        final GraphRefColors refColors = new GraphRefColors(context);
        // The default and lane schemes share refColors, and both get bisect highlighting
        // (highlight true).
        this.filterSource = new CommitGraphColorer(scheduler, wrapWithHighlighters(new BranchColorScheme(refColors, context), true, context), context);

        this.laneColors = new CommitGraphColorer(scheduler, wrapWithHighlighters(new GraphLaneColorizer(refColors, context), true, context), context);

        final GravatarCache gravatarCache = appContext.getGravatarCache();
        // The initial coloring is one of the two schemes just built, chosen by
        // ColoringToggleItem.chooseColoring with the stored preferences.
        final CommitSelectionListener coloring = ColoringToggleItem.chooseColoring(filterSource, laneColors, preferences);

        // Work that the reveal handler schedules goes through taskQueue.submit.
        this.uiDispatcher = new DefaultRevealHandler(runnable -> {
            taskQueue.submit(runnable);
        }, shellScope);
        // uiDispatcher must already be assigned, because the reveal callback reads it whenever the
        // view reports a revelation. hasViewMode is true for any non-null viewMode.
        this.graphView = new FocusSafeGraphView(this, viewMode != null,
                appContext.getDisplayContext(), rowDecorator, refColors, coloring, preferences, gravatarCache, statLogger, RefLogPanelModel.drawerFactory, true, false, revelation -> uiDispatcher.onRevealed(revelation), commitSink);
        FirstParentHighlightRenderer.findHighlightRenderer(graphView.getStyle());
        // nodeAcceptor is passed twice: once to the LogGraphPresenter base, and once as the
        // selection model that GraphSelectionHandler calls after each set graph. fileMode is true
        // only for EntryKind.FILE.
        this.graphPresenter = new GraphSelectionHandler(this, viewMode == EntryKind.FILE,
                graphData, options,
                graphSource, graphView, revisionCache,
                graphSettings, true,
                function, updateExtra,
                nodeAcceptor,
                changeRegistry, statLogger,
                gravatarCache,
                clientFactory, appContext.getExecutor(), dispatcher, nodeAcceptor);
        // Connects the reveal handler to the presenter, so it can only run once both exist.
        uiDispatcher.setProvider(graphPresenter);
        // A changed working tree mode (Show Working Tree Permanently) rebuilds the graph with or
        // without the working tree row.
        options.addListener(state -> graphPresenter.refreshInternal(GraphUpdateMode.RESET, true, null, Collections.emptySet()));

        // Built after graphView, which both colorers take. populateActions wraps them into the
        // branch and merge coloring actions.
        indexUpdater = new ReachabilityGraphColorer(graphView, refColors, context, true);
        pathUpdater = new LaneGraphModel(graphView, refColors, context, true);
    }

    /**
     * Must run before populateActions, which reads settings, and before any graph is set, because
     * GraphSelectionHandler writes to nodeSelection. Only infoPanel may be null; for the other
     * two, failNull(10) or failNull(11) throws.
     */
    public void attach(@NotNull CommentsDetailPanel nodeSelection, @Nullable PullRequestRefresher infoPanel, @NotNull AnchorTracker settings) {
        if (nodeSelection == null) {
            failNull(10);
        }
        if (settings == null) {
            failNull(11);
        }
        this.nodeSelection = nodeSelection;
        this.infoPanel = infoPanel;
        this.settings = settings;
    }

    /**
     * Each getter copies its final field into a local. It throws IllegalStateException through
     * failNull (12, 13 or 14) if the value is null.
     */
    @NotNull
    public RefLogPanelModel getGraphView() {
        RefLogPanelModel graphView = this.graphView;
        if (graphView == null) {
            failNull(12);
        }
        return graphView;
    }

    @NotNull
    public LogGraphPresenter getGraphPresenter() {
        LogGraphPresenter graphPresenter = this.graphPresenter;
        if (graphPresenter == null) {
            failNull(13);
        }
        return graphPresenter;
    }

    @NotNull
    public DefaultRevealHandler getRevealHandler() {
        DefaultRevealHandler uiDispatcher = this.uiDispatcher;
        if (uiDispatcher == null) {
            failNull(14);
        }
        return uiDispatcher;
    }

    /**
     * Registers one action per id. The reveal actions exist only while options is enabled, which
     * is the same condition buildActions uses for their buttons. filterController is captured as
     * it stands, so this belongs after GraphTab.createControl.
     */
    public void populateActions(LogWindowSelection source, BiConsumer consumer) {
        // The reveal pair is registered only if options is enabled at the moment of this call.
        if (options.isEnabled()) {
            consumer.accept(ActionIds.revealPrevCommit, new RevealPreviousCommitAction(uiDispatcher, source, graphPresenter));
            consumer.accept(ActionIds.revealHomeCommit, new RevealHeadCommitAction(uiDispatcher, source, graphPresenter, filterController));
        }
        consumer.accept(ActionIds.logCommitsColoringDefault, new ColoringToggleItem(graphView, filterSource, preferences, "default"));
        // Branch and merge coloring get a fresh CommitGraphColorer on each call and are wrapped
        // without bisect highlighting (highlight false). Their name argument is null, unlike
        // "default" and "varying".
        consumer.accept(ActionIds.logCommitsColoringBranch, new ColoringToggleItem(graphView, new CommitGraphColorer(scheduler,
                wrapWithHighlighters(indexUpdater, false, context), context), preferences, null));
        consumer.accept(ActionIds.logCommitsColoringMerge, new ColoringToggleItem(graphView, new CommitGraphColorer(scheduler,
                wrapWithHighlighters(pathUpdater, false, context), context), preferences, null));
        consumer.accept(ActionIds.logCommitsColoringLegacy, new ColoringToggleItem(graphView, laneColors, preferences, "varying"));
        // Set Anchor Commit: the commits Branch and Mergeable Coloring measure from.
        consumer.accept(ActionIds.viewSetAnchorCommit, new SetAnchorCommitAction(graphView));

        // Shared by the three sort actions. The Include Merge actions get a separate notifier,
        // created only in file mode.
        final ChangeNotifier sortNotifier = new ChangeNotifier();
        consumer.accept(ActionIds.sortCommitsAsIs, new CommitSortOrderAction(ParentOrder.AS_IS, graphPresenter, sortNotifier));
        consumer.accept(ActionIds.sortCommitsFirstParentsBeforeMergeParents,
                new CommitSortOrderAction(ParentOrder.PRIMARY_PARENTS_FIRST, graphPresenter, sortNotifier));
        consumer.accept(ActionIds.sortCommitsMergeParentsBeforeFirstParents,
                new CommitSortOrderAction(ParentOrder.MERGE_PARENTS_FIRST, graphPresenter, sortNotifier));
        if (viewMode == EntryKind.FILE) {
            final ChangeNotifier mergeNotifier = new ChangeNotifier();
            consumer.accept(ActionIds.subtreeIncludeMergesChangedOnly,
                    new ParentModeAction(ParentMode.UNCHANGED_AND_PRIMARY_PARENT_EXCEPTION, graphPresenter, mergeNotifier));
            consumer.accept(ActionIds.subtreeIncludeMergesChangedAdded,
                    new ParentModeAction(ParentMode.UNCHANGED_AND_PRIMARY_PARENT, graphPresenter, mergeNotifier));
            consumer.accept(ActionIds.subtreeIncludeMergesInsignificant,
                    new ParentModeAction(ParentMode.ALL_PARENTS, graphPresenter, mergeNotifier));
        }
        // The first-parent toggle works on the presenter. Topo filtering acts on graphSource using
        // the presenter's view settings. The tracked remote branches toggle takes settings from
        // attach, which is null before attach runs.
        consumer.accept(ActionIds.logShowOnlyFirstParents, new FirstParentToggleAction(graphPresenter));
        consumer.accept(ActionIds.logTopoFiltering, new TopoFilteringToggleAction(graphSource, graphPresenter.getViewSettings()));
        consumer.accept(ActionIds.includeTrackedRemoteBranches, new TrackedRemoteBranchesToggleAction(settings));
    }

    public void buildActions(ActionRegistry registry) {
        // Only stores the content builder. Nothing is looked up in registry until refreshLayout
        // runs it, so every id used here must be registered by then.
        toolbarActions = content -> {
            // Read when the content is built, not when buildActions is called.
            if (options.isEnabled()) {
                content.add(registry.getAction(ActionIds.revealPrevCommit));
                content.add(registry.getAction(ActionIds.revealHomeCommit));
            }

            content.addOptions(menu -> {
                menu.add(registry.getAction(ActionIds.logCommitsColoringDefault));
                menu.add(registry.getAction(ActionIds.logCommitsColoringBranch));
                menu.add(registry.getAction(ActionIds.logCommitsColoringMerge));
                menu.add(registry.getAction(ActionIds.logCommitsColoringLegacy));

                menu.addSeparator();
                // graphView adds its own entries between the coloring items and the filtering
                // toggles.
                graphView.buildMenu(menu);
                menu.addSeparator();

                menu.add(registry.getAction(ActionIds.logShowOnlyFirstParents));
                menu.add(graphView.createShowOnlySelectedAction());
                menu.add(registry.getAction(ActionIds.includeTrackedRemoteBranches));
                menu.add(registry.getAction(ActionIds.logTopoFiltering));

                // The Sort submenu lists merge-parents-first, then first-parents-first, then
                // as-is.
                MenuModel.createMenuFromActions("Sort", menu, registry,
                        ActionIds.sortCommitsMergeParentsBeforeFirstParents,
                        ActionIds.sortCommitsFirstParentsBeforeMergeParents,
                        ActionIds.sortCommitsAsIs);
                if (viewMode == EntryKind.FILE) {
                    MenuModel.createMenuFromActions("Include Merge", menu, registry,
                            ActionIds.subtreeIncludeMergesChangedOnly,
                            ActionIds.subtreeIncludeMergesChangedAdded,
                            ActionIds.subtreeIncludeMergesInsignificant);
                }

                if (options.isEnabled()) {
                    menu.addSeparator();
                    menu.add(registry.getAction(ActionIds.logWorkingTreeIndexPermanent));
                }
            });
        };

        // Set only when viewMode is null; see GraphTab.createControl.
        if (extraFilterSection != null) {
            // Binding happens right away, not inside the deferred content.
            extraFilterSection.bindActions(registry);
        }
    }

    /**
     * Requires toolbar from GraphTab.createOptionsControl and toolbarActions from buildActions.
     */
    public void refreshLayout() {
        // layout(true, true) on the composite three levels above the toolbar control recomputes
        // every size below it, so the newly built toolbar's size takes effect. This relies on the
        // toolbar being nested that deep.
        toolbar.buildDeferred(toolbarActions);
        toolbar.getControl().getParent().getParent().getParent().layout(true, true);
    }

    public void reloadGraph() {
        // Pending presenter tasks are dropped first. The filter text is then cleared to null while
        // refreshing is held, and the finally block clears the flag even if setText throws.
        graphPresenter.disposeTasks();
        graphPresenter.setRefreshing(true);
        try {
            filterController.setText(null, null);
        } finally {
            graphPresenter.setRefreshing(false);
        }
    }

    public void reapplyFilter() {
        // Any step of this chain may be null, and then every value after it is null as well. With
        // no graph, name and enabled are both null.
        final RepositoryLog nodeCache = graphPresenter.getNodeCache();
        final CommitGraph graph = nodeCache != null ? nodeCache.getGraph() : null;
        final TargetLabelKey targetKey = graph != null ? graph.getFilter() : null;
        final ConfigEntry target = targetKey != null ? targetKey.getConfigEntry() : null;
        final String name = target != null ? target.getName() : null;
        final Boolean enabled = target != null ? target.getEnabled() : null;

        final String text = filterController.getText();
        // hasFilter is null exactly when the text is null, mirroring enabled being null when there
        // is no target.
        final Boolean hasFilter = text != null ? filterController.hasFilter() : null;
        // Reapplies only when the graph's filter and the filter bar still agree. Example: a graph
        // filter "a" that is enabled, with bar text "a" and a filter set, gives equal pairs and a
        // reapply. Bar text "b" logs the warning and returns with nothing changed. With no graph
        // and null bar text, both pairs are null and setText(null, null) runs.
        if (!Objects.equals(name, text) || !Objects.equals(enabled, hasFilter)) {
            LOG.warn("Filter has been changed in the meanwhile -- graph needs to be rebuilt.");
            return;
        }

        graphPresenter.setRefreshing(true);
        try {
            // Sets the same name and enabled flag again while refreshing is held, and the finally
            // block clears the flag.
            filterController.setText(name, enabled);
        } finally {
            graphPresenter.setRefreshing(false);
        }
    }

    public void suspend() {
        // Calls the presenter's reloadGraph, not this class's reloadGraph, which goes through the
        // filter bar.
        graphPresenter.reloadGraph();
    }

    public void dispose() {
        graphPresenter.dispose();
    }

    public FocusGroupPanel createTab(FocusGroup group) {
        final GraphTab tab = new GraphTab(this, "graph", HistoryLabels.getGraphLabel(), group);
        // Binds the tab's title to graphView. The tab builds the widgets later, when its controls
        // are created.
        graphPresenter.bindTitle(graphView, tab);
        return tab;
    }

    /**
     * Requires filterController from GraphTab.createControl.
     */
    public Runnable getReloadRunnable() {
        // The receiver is bound when the reference is created. A null filterController therefore
        // throws NullPointerException here, and a later reassignment is not seen.
        return filterController::refresh;
    }

    public void loadCommits(@NotNull GraphUpdateMode mode, @Nullable HostingQuery query, @Nullable LogUpdateExtra updateExtra, @NotNull ScopedSession session) throws GitException {
        if (mode == null) {
            failNull(15);
        }
        if (session == null) {
            failNull(16);
        }
        // Refreshes with an empty set and Flag.NONE using the caller's session, which is not
        // closed here.
        graphPresenter.refreshGraphWith(Collections.emptySet(), mode, query, updateExtra, session, Flag.NONE);
    }

    public void loadCommitsWithNodeCache(@NotNull GraphUpdateMode mode, @Nullable HostingQuery query, @Nullable LogUpdateExtra updateExtra) throws GitException {
        if (mode == null) {
            failNull(17);
        }
        RepositoryLog nodeCache;
        RootSetManager rootSet;
        // Reads both values under graphData's monitor so that they come from the same state.
        synchronized (graphData) {
            nodeCache = graphData.getNodeCache();
            rootSet = graphData.getRootSet();
        }
        // Does nothing when either value is missing. try-with-resources closes the session from
        // reloadTree after the refresh, including when GitException is thrown.
        if (nodeCache != null && rootSet != null) {
            try (ScopedSession session = graphPresenter.reloadTree(nodeCache.getRepository(), ProgressSink.NONE)) {
                graphPresenter.refreshGraphWith(Collections.emptySet(), mode, query, updateExtra, session, Flag.NONE);
            }
        }
    }

    /**
     * Both arguments are checked (failNull 18 and 19) before loader.load runs with Flag.NONE.
     */
    public void finishLoading(@NotNull DataLoader loader, @NotNull ScopedSession session) {
        if (loader == null) {
            failNull(18);
        }
        if (session == null) {
            failNull(19);
        }
        loader.load(Flag.NONE);
    }

    private static void failNull(int index) {
        String message;
        switch (index) {
            case 12:
            case 13:
            case 14:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        Object[] args;
        switch (index) {
            case 12:
            case 13:
            case 14:
                args = new Object[0];
                break;
            default:
                args = new Object[1];
                break;
        }

        // Indices not listed here (0, 10, 15, 17, 18) are all first parameters and fall through to
        // "0". Cases 12 to 14 must not write, because their args array is empty.
        switch (index) {
            case 1:
            case 16:
                args[0] = "3";
                break;
            case 2:
                args[0] = "4";
                break;
            case 3:
                args[0] = "5";
                break;
            case 4:
                args[0] = "6";
                break;
            case 5:
                args[0] = "7";
                break;
            case 6:
                args[0] = "8";
                break;
            case 7:
                args[0] = "12";
                break;
            case 8:
                args[0] = "13";
                break;
            case 9:
                args[0] = "14";
                break;
            case 11:
                args[0] = "2";
                break;
            case 12:
            case 13:
            case 14:
                break;
            case 19:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }

        String text = String.format(message, args);

        RuntimeException exception;
        switch (index) {
            case 12:
            case 13:
            case 14:
                exception = new IllegalStateException(text);
                break;
            default:
                exception = new IllegalArgumentException(text);
                break;
        }

        throw exception;
    }
}
