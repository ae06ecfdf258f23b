/*
 * Model and controller behind the log chooser. The constructor wires a graph filter, a log panel,
 * a graph presenter and an anchor tracker, and createControl lays out the filter bar, the footer
 * button and the log with its copy and refresh menu. A refresh runs as a progress job.
 * createRefreshTask reuses or rebuilds the shared cached log, computes the root set and decides
 * whether the graph must reload. It then returns a UI task that hands the results to the tracker
 * and restores the previous row selection. The current log and root set are published under this
 * object's lock, which also guards the loaded flag used by dispose.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class contains the model of LogChooserPanels, e.g. the node model, node
 * cache and the selection model.
 *
 */
public final class LogChooserPresenter implements NodeCacheFactory, RootSetHolder {
    /**
     * Root paths for every client environment and cache lookup. The holder reuses its cached log
     * only when that log's root path equals this one.
     */
    private final   @NotNull RepoPaths                  repository;
    private final   @NotNull LogRootSettingsProvider    settings;
    private final   @NotNull CacheProvider              cacheProvider;
    private final   @NotNull ViewContext                viewContext;
    private final   @NotNull ShellScope                 progressContext;
    private final   @NotNull EdtExecutor                executor;
    /**
     * Passed inverted to the selection settings, and unchanged to each refresh's root set manager
     * and to the tracker.
     */
    private final   boolean                             readOnly;

    /**
     * Filter model shared by the graph presenter and the filter bar built in createControl.
     */
    private  final LogGraphFilter            nodeModel;
    private  final GitFlowBranchSettings              selectionModel;
                   /**
                    * Package-visible so that LogChooserContentListener can make it notify its
                    * listeners on content changes.
                    */
                   final AnchorTracker refresher;
    private  final RefLogPanelModel           logPanel;
    private  final LogGraphPresenter        graphView;

    /**
     * This and currentCache are written together near the end of createRefreshTask. They are read
     * under the same lock by the getters below.
     */
    private @Nullable RootSetManager      nodeCacheState;
    private @Nullable RepositoryLog       currentCache;
    /**
     * Set at the end of dispose, under this object's lock, so that disposal runs once.
     * LoadingFlagListener reports it as its raised state.
     */
    boolean                 loaded;
    /**
     * When non-null, every non-reset refresh reloads the graph. If the commit is not among the
     * built refs, the refresh also tries to add one extra commit found by a path walk.
     */
    private @Nullable Sha1Digest selectedCommit;
    /**
     * Assigned only in createControl and later handed to the toolbar mnemonic assigner.
     */
    private Button                      footerButton;

    public LogChooserPresenter(
        final @NotNull RepoPaths repository,
        final @NotNull RemoteConfig remoteConfig,
        final @NotNull LogRootSettingsProvider settings,
        final @NotNull CacheProvider cacheProvider,
        final @NotNull ViewContext viewContext,
        final boolean readOnly,
        final boolean showTrackStatus,
        final @NotNull ThemeColorProvider colors,
        final @NotNull EdtExecutor executor,
        final @NotNull ShellScope progressContext) {
        this.settings = settings;
        this.cacheProvider = cacheProvider;
        this.viewContext = viewContext;
        this.readOnly = readOnly;
        this.executor = executor;
        this.progressContext = progressContext;

        this.repository = repository;

        final GraphSettings repositoryModel = viewContext.getLogSettings();
        nodeModel = new LogGraphFilter(
            repositoryModel.getFilterConfig(),
            repositoryModel.isTopoFiltering());

        final GraphRefColors graphRefColors = new GraphRefColors(colors);
        final CommitSelectionListener coloringItem =
            ColoringToggleItem.chooseColoring(
                new BranchColorScheme(graphRefColors, colors),
                new GraphLaneColorizer(graphRefColors, colors),
                viewContext.getPreferences());

        final GravatarCache updatePolicy = viewContext.getUpdatePolicy();

        // Created before the graph presenter exists. Its provider is set to graphView once that
        // has been built below.
        final DefaultRevealHandler revealHandler =
            new DefaultRevealHandler(viewContext.getExecutor(), progressContext);

        logPanel = new RefLogPanelModel(
            false,
            viewContext.getDateFormatFactory(),
            RowDecorator.DEFAULT,
            graphRefColors,
            coloringItem,
            viewContext.getPreferences(),
            updatePolicy,
            StatLogger.NO_OP,
            RefLogPanelModel.drawerFactory,
            true,
            showTrackStatus,
            revealed -> revealHandler.onRevealed(revealed),
            null);

        FirstParentHighlightRenderer.installHighlightRefresh(logPanel.getGraphView());

        // This presenter is passed as the second argument, which gives the graph view the cache
        // and root set getters below. Rename following is always NONE here.
        this.graphView = new LogGraphPresenter(
            false,
            this,
            null,
            nodeModel,
            logPanel,
            RevisionCache.create(),
            repositoryModel,
            false,
            (Function<GraphSource, RenameFollowMode>) state -> RenameFollowMode.NONE,
            null,
            NodeAcceptor.DEFAULT,
            viewContext.getChangeRegistry(),
            StatLogger.NO_OP,
            updatePolicy,
            cacheProvider.getEnvironmentFactory(),
            viewContext.getExecutor(),
            executor);
        // Panel content changes reach the tracker through LogChooserContentListener.
        logPanel.addContentListener(new LogChooserContentListener(this));

        revealHandler.setProvider(graphView);

        // Selection settings are editable only when the chooser is not read-only.
        selectionModel = new GitFlowBranchSettings(!readOnly, viewContext.getPreferences());

        // The tracker is built last because it needs graphView, the graph settings and
        // selectionModel.
        refresher = AnchorTracker.create(
            false,
            graphView,
            NodeAcceptor.DEFAULT,
            repositoryModel,
            settings,
            readOnly,
            selectionModel
            );
    }

    @Override
    public @Nullable RootSetManager getRootSet() {
        synchronized (this) {
            return nodeCacheState;
        }
    }

    @Override
    public @Nullable RepositoryLog getNodeCache() {
        synchronized (this) {
            return currentCache;
        }
    }

    @Override
    public @Nullable RepositoryLog getNodeCacheFor(final @NotNull RepoPaths repository) {
        synchronized (this) {
            return currentCache;
        }
    }

    /**
     * Starts from the selected commits sorted newest first, then drops hidden and disabled nodes.
     * The list is a fresh copy, so removing entries leaves the panel's selection untouched.
     */
    public List<CommitNode> getSelectedItems() {
        List<CommitNode> selection = collectItems();
        removeHiddenItems(selection);
        removeDisabledItems(selection);
        return selection;
    }

    /**
     * Returns the single selected item. This excludes hidden or disabled entries.
     *
     * @return the single selected item, null if the
     * selection contains not exactly one item
     */
    public @Nullable RefNodeInfo getSingleSelection() {
        List<CommitNode> listObjects = getSelectedItems();
        // The one remaining node is cast to RefNodeInfo.
        return listObjects.size() == 1 ? (RefNodeInfo) listObjects.getFirst() : null;
    }

    public RefLogPanelModel getLogPanel() {
        return logPanel;
    }

    public @NotNull RepositoryLog getCurrentCache() {
        // Reads the log from the graph view rather than from currentCache, and requires one to be
        // present. A refresh must therefore have loaded it first.
        final RepositoryLog log = Assertions.requireNotNull(this.graphView.getNodeCache());
        return log;
    }

    public void setSelectedCommit(final @Nullable Sha1Digest selectedCommit) {
        // Takes effect only on the next refresh.
        this.selectedCommit = selectedCommit;
    }

    public void refreshThen(final @NotNull Runnable action) {
        // Always a non-reset refresh. The given action is combined after the refresh task, and
        // refreshThen is the only caller of refreshAsync.
        refreshAsync(false, action);
    }

    public void dispose() {
        synchronized (this) {
            // After the first call sets loaded, any later call returns here.
            if (this.loaded)
                return;
        }
        // The tracker saves the cache only when the graph view holds a log.
        if (graphView.getNodeCache() != null)
            refresher.saveCache();
        this.graphView.dispose();
        this.refresher.clearRepository();

        synchronized (this) {
            this.loaded = true;
        }
    }

    public Control createControl(Composite parent) {
        final Composite composite = WidgetFactory.createPanel(parent);

        final BorderedPanel borderedPanel = BorderedPanel.withBorder(composite);
        // The graph view lives in the bordered panel's border composite, while the panel's content
        // composite goes into the grid below.
        graphView.initialize(borderedPanel.getBorderComposite());

        final FilterBarController filterPanel =
            new FilterBarController(nodeModel, nodeModel.getRepository(), logPanel);
        // The filter model is updated once before the filter bar becomes the graph view's refresh
        // listener.
        nodeModel.onUpdate();
        graphView.setRefreshListener(filterPanel);
        final Control filterPanelControl = filterPanel.createControl(composite, logPanel.getGraphViewComponent().getTableControl());

        // The footer item gets a fresh context from the cache provider, the shared tracker and
        // selection settings, and the first dialog layout.
        final var footerAction = new RootSelectorPanelFactory(repository,
                refresher,
                cacheProvider.create(executor),
                viewContext,
                selectionModel,
                viewContext.getDialogLayouts().getFirst(),
                progressContext
            ).createItem();
        this.footerButton = ButtonFactory.createButton(footerAction, composite);

        // Both copy actions share one selection controller, so their enablement follows the same
        // selected row.
        final GraphSelectionController selectionController = logPanel.createSelectionController();
        final CopyLogChooserMessageAction copyMessageItem =
            new CopyLogChooserMessageAction(this, "Copy Message", selectionController);
        final CopyLogChooserIdAction copyIdItem =
            new CopyLogChooserIdAction(this, "Copy ID", selectionController);
        final LogChooserRefreshAction refreshItem =
            new LogChooserRefreshAction(this, "Refresh");

        // The menu holds copy message and copy id, then a separator, then refresh.
        logPanel.setContextMenu(new DefaultMenuProvider(menuManager -> {
            menuManager.add(copyMessageItem);
            menuManager.add(copyIdItem);
            menuManager.markSeparatorNeeded();
            menuManager.add(refreshItem);
        }));

        final GridBuilder gridBuilder = GridBuilder.create(composite);
        gridBuilder.begin();

        gridBuilder.spacing();
        gridBuilder.margins();

        gridBuilder.columns();
        gridBuilder.grow();

        gridBuilder.fill();
        // The filter sits in column 0 and the footer button in column 2 of row 0. The bordered log
        // content fills the growing row 2 (after the spacing row) across all three columns.
        gridBuilder.place(filterPanelControl, 0, 0, Alignment.CENTER, Alignment.FILL);
        gridBuilder.place(this.footerButton, 0, 2, Alignment.CENTER, Alignment.FILL);

        gridBuilder.place(borderedPanel.getContentComposite(), gridBuilder.addGrowingRow(), 0, 1, 3);

        gridBuilder.finish();

        return composite;
    }

    public void addToolbarItems(final MnemonicAssigner assigner) {
        assigner.addButton(this.footerButton);
    }

    /**
     * The same filtering as getSelectedItems, in the other order, which yields the same set. An
     * empty result throws without a message, and more than one item throws with the given message.
     */
    public void checkSelection(final String message) throws ValidationException {
        final List<CommitNode> c = collectItems();
        removeDisabledItems(c);
        removeHiddenItems(c);
        if (c.isEmpty())
            throw new ValidationException();
        if (c.size() > 1)
            throw new ValidationException(message);
    }

    /**
     * Refreshes the log chooser panel.
     *
     * @param singleSelect
     *            if true the graph is reloaded with {@link GraphUpdateMode#RESET}
     * @param action
     *            the action to be performed after the actual refresh
     */
    private void refreshAsync(final boolean singleSelect, final @NotNull Runnable action) {
        // The job builds the refresh task inside the progress dialog. A GitException becomes a
        // task that shows the error later, and in that case the action never runs.
        final Job getItems = (progress, flag) -> {
            try {
                return EdtTask.combine(createRefreshTask(singleSelect), scope -> action.run());
            } catch (GitException e) {
                return scope -> CommandErrors.showErrorLater(e, false, scope);
            }
        };
        ProgressDialog.show(getItems, this.viewContext.getExecutor(), "Refresh", true, true, this.executor, this.progressContext);
    }

    /**
     * Does the client-bound work first, including cache lookup, root set, extra commit and reload
     * mode, then publishes the results and optionally reloads the graph. It returns the UI part as
     * a task.
     */
    @NotNull
    private EdtTask createRefreshTask(boolean singleSelect) throws GitException {
        final RepositoryClientFactory environmentFactory = cacheProvider.getEnvironmentFactory();

        RefSets fs = null;
        GraphUpdateMode mode = null;

        // Extra commits for the graph reload. It holds at most one, a parent found for
        // selectedCommit.
        final Set<Sha1Digest> additionalCommits = new HashSet<>();
        final RepositoryLog newCache;
        final RootSetManager newNc;
        // The client is closed when this block ends, so everything that needs it, including the
        // staleness check, happens inside.
        try (RepositoryClient client = environmentFactory.createClientEnvironment(this.repository)) {
            GraphOptions graphOptions =
                new GraphOptions(
                    GraphOptions.DEFAULT_PREFERENCES,
                    RenameFollowMode.NONE,
                    false,
                    null);
            NetUpdater netUpdater = NetUpdater.NOOP;
            FsPath repoLocation = FsPath.ROOT;
            // The holder returns its previous log when that log is for the same root, within its
            // node limit and not at its load limit. Otherwise it calls the lambda, which builds a
            // new log with this client.
            newCache =
                    cacheProvider.getCacheHolder().getOrCreateCache(LogChooserPresenter.this.repository,
                        () -> RepositoryLog.create(
                                repository,
                                false,
                                EntryKind.DIRECTORY,
                                NodeAcceptor.DEFAULT,
                                repoLocation,
                                null,
                                true,
                                client,
                                graphOptions,
                                LogUpdater.EMPTY,
                                StatLogger.NO_OP,
                                netUpdater, Flag.NONE));
            // A new root set manager is built on each refresh and fed the log's state and the
            // stored root settings for this repository.
            newNc =
                new RootSetManager(this.viewContext.getLogSettings(), true, NodeAcceptor.DEFAULT, selectionModel, readOnly);
            newNc.updateRoots(newCache.getState(), this.settings.getLogRootSettings(LogChooserPresenter.this.repository), null);
            // The mode decision below compares fs with the log graph's refs.
            fs = newNc.buildNodeSet(newCache.getState());

            if (this.selectedCommit != null) {
                final Set<@NotNull Sha1Digest> commits = fs.getRefs();
                // A path walk from the selected commit to all refs happens only when the selected
                // commit is not itself one of the refs.
                if (!commits.contains(this.selectedCommit)) {
                    final GitRepository r = client.openRepository().getHandle();
                    final RenamePathWalker walker = RenamePathWalker.forRepository(r);
                    walker.addSourcePath(this.selectedCommit);
                    commits.forEach(v -> walker.addTargetPath(v));
                    List<Sha1Digest> commits2 = new ArrayList<>();
                    walker.collectPaths(null, commits2, null, false, Flag.NONE);
                    // The first parent of the last collected id is added. Example: if the walk
                    // collects [a, b] and b's parents are [p, q], then p is added. Nothing is
                    // added when the walk collects nothing or that commit has no parents.
                    if (commits2.size() >= 1) {
                        commits2 = r.readCommit(commits2.getLast()).getParents();
                        if (commits2.size() > 0) {
                            additionalCommits.add(commits2.getFirst());
                        }
                    }
                }
            }

            // RESET wins over everything else. mode stays null, meaning no graph reload, only when
            // the refresh is not a reset, the cache is not stale, no commit is selected and fs
            // equals the graph's refs.
            if (singleSelect)
                mode = GraphUpdateMode.RESET;
            else if (isCacheStale(newCache, client) || this.selectedCommit != null)
                mode = GraphUpdateMode.DEFAULT;
            else if (!Objects.equals(fs, newCache.getGraph().getRefs()))
                mode = GraphUpdateMode.DEFAULT;
        }

        /* Save the new structures. */
        synchronized (this) {
            this.currentCache = newCache;
            this.nodeCacheState = newNc;
        }
        // The graph reload runs before the UI task is returned, with this presenter's loaded flag
        // passed through LoadingFlagListener.
        if (mode != null) {
            this.graphView.refreshGraph(additionalCommits, mode, false, null, ProgressSink.NONE, new LoadingFlagListener(this));
        }

        // The task pushes the new log to the tracker and then reselects rows by commit id.
        // Example: if A and B were selected and only A is still listed, A alone is reselected. If
        // neither is listed, the selection is not set.
        return context -> {
            // Push the new structures to the refresher.
            refresher.setRepository(newCache, newNc);
            refresher.refresh(newCache.getState());

            Set<@NotNull Sha1Digest> selection = new StrategyHashSet();
            for (CommitNode n : logPanel.getSelectedCommits()) {
                Sha1Digest cid = n.getCommitId();
                if (cid != null)
                    selection.add(cid);
            }
            List<CommitNode> tempHolder = new ArrayList<>();
            for (CommitNode n : logPanel.listCommits()) {
                if (selection.contains(n.getCommitId()))
                    tempHolder.add(n);
            }
            if (tempHolder.size() > 0)
                logPanel.setSelectedCommits(tempHolder, false);

            logPanel.refreshGraph();
        };
    }

    /**
     * Read the model and return all selected items.
     *
     * @return the selected items
     */
    private List<CommitNode> collectItems() {
        // Sorts newest first by negating the commit-time comparison. Times 5 and 9 give 9, then 5.
        return CollectionUtils.sortedCopy(
            this.logPanel.getSelectedCommits(),
            (Comparator<CommitNode>) (o1, o2) -> -Comparators.compareLongs(o1.getInfo().getCommitTime(), o2.getInfo().getCommitTime()));
    }

    private static void removeHiddenItems(final List<CommitNode> input) {
        // Uses LogGraphBuilder's hidden test with its flag set to false.
        input.removeIf(node -> LogGraphBuilder.isHidden(node, false));
    }

    private static void removeDisabledItems(final List<CommitNode> input) {
        // the node builders pass a commit's stash flag as its selectable flag; stashes can't be chosen
        input.removeIf(CommitNode::isSelectable);
    }

    /**
     * Returns true at the first difference found, checking in this order: missing base commit,
     * current branch, targets computed from the base commit, stash list, then stash reflog node
     * set and each entry. It returns false only when everything matches.
     */
    private static boolean isCacheStale(final @NotNull RepositoryLog cache, final @NotNull RepositoryClient client) throws SourceException, RepositoryException, GitStateException {
        final GraphSource oldState = cache.getState();
        if (oldState.getBaseCommit() == null)
            return true;
        final Repository6 r = client.openRepository();
        if (!Objects.equals(oldState.getCurrentBranch(), r.getCurrentBranch()))
            return true;
        if (!oldState.getTargets().equals(GraphRefSnapshot.create(RepoContext4.open(r.getHandle(), true), oldState.getBaseCommit(), false, false).getTargets()))
            return true;
        if (!Objects.equals(oldState.getStashes(), r.listStashes(true)))
            return true;

        final StashLookup oldLog = oldState.getStashLookup();
        final StashLookup newLog = RepositoryLog.openLog(FsPath.ROOT, r);
        if (!oldLog.getNodes().equals(newLog.getNodes()))
            return true;

        // The node sets are equal at this point, so each id is present in both logs, and both
        // lookups are required to find it.
        for (final Sha1Digest cid : (Set<Sha1Digest>) oldLog.getNodes()) {
            final StashReflogEntry oldInfo = Assertions.requireNotNull(oldLog.findCommit(cid));
            final StashReflogEntry newInfo = Assertions.requireNotNull(newLog.findCommit(cid));
            if (!oldInfo.equals(newInfo))
                return true;
        }

        return false;
    }
}
