/*
 * Builds and runs a window that shows the commit log of one file, sub-directory or submodule path
 * of a repository. The constructor wires the graph controller, the comments, details,
 * changed-files, output and changes panels, a task queue and a refresh dispatcher, then calls
 * initialize, through which the window hooks run. createContents lays out the panels, preOpen
 * creates the actions that createButtonBar, onShellReady and setUpShell dereference, and
 * setUpShell registers the settings listeners that onClosed removes. reloadLog builds the
 * repository log on the task queue and returns a callback that publishes the cache, root set and
 * refresh handle under lock and then updates the views. Row selection in the graph drives the
 * details and changed-files views through handleSelection.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;
import com.miratra.norterex.ProjectSettingsAdapter;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Log window showing the commits of a single file or sub-directory.
 *
 * @see LogOnlyHeadSetting
 */
final class LogFileFrame extends RebuildableFrame implements LogFrameHost, CopyableContext, RootProvider {
    private static final Logger2 LOG = Log.getLogger("norterex.logFileFrame");
    /**
     * Read once during class initialisation, so later changes to the property never reach this
     * field; it only matters for file and submodule logs through headOnly.
     */
    private static final boolean logOnlyHead = new LogOnlyHeadSetting().getValueSynchronized();

    /**
     * When this property is true, getDefaultMode returns COPIES regardless of fallbackMode, and
     * isOnlyHeadMode reports true even before any log has been loaded.
     */
    private static final BooleanProperty onlyHeadProp = new FollowCopiesProperty();

    /**
     * Guards nodeCache, logState and cachedRoot: reloadLog's completion callback assigns all three
     * in one block under it, and getNodeCache, getNodeCacheFor and getRootSet read under it.
     */
    final Object lock = new Object();
    /**
     * Passed to RepositoryLog.create on every load; true only for FILE or SUBMODULE paths while
     * the static logOnlyHead setting is on, so other path kinds always get a full load.
     */
    private final boolean headOnly;
    private final FocusGroup focusGroup = new FocusGroup();
    private final GitFlowBranchSettings options;
    final CloneProgressPanel logPanel;
    private final TaskQueue taskQueue;
    final ProgressBase progressBase;
    final LogGraphPresenter refStore;
    final AnchorTracker anchorTracker;
    final CommentsDetailPanel commentsDetail;
    private final DetailsPanelController detailsView;
    private final ChangesPanel changesView;
    final AppContext context;
    private final WorkingTreeIndexState settings;
    private final RefreshOperation taskRunner;
    private final ComponentDispatcher executor;
    final GraphController logTable;
    private final ChangedFilesPanel graphView;
    private final OutputPane outputView;
    private final ChangedKeysListener settingsChangeHandler;
    private final Supplier toolbarFactory;
    private final Dispatcher toolbarState;
    private final ToolMenuBuilder refresher;
    private final CursorManager progressFrame;
    private final ProjectSettingsAdapter infoProvider;
    private final ActionContext2 commandRunner;
    private final DelegatingEnvironmentProvider environmentFactory;
    private final TaskContext repositoryRef;
    private final CommitSelection4 revisionSpec;
    private final EntryKind logMode;
    private final GraphSettings logConfig;
    private final RewriteCallback listener;
    final RefreshController actionDispatcher;
    final LogChangedFilesUpdater selectionTracker;
    /**
     * Set by reloadLog's callback and null until the first load succeeds; while null the getters
     * return null and handlePairSelection falls back to the generic selection view.
     */
    RepositoryLog nodeCache;
    private RootSetManager logState;
    /**
     * Refresh handle of the last load, registered with actionDispatcher by the load callback;
     * onClosed unregisters it only when it is non-null.
     */
    RefreshHandle cachedRoot;
    /**
     * Assigned in createContents and used from preOpen, setUpShell and rebuildMenus, so those
     * hooks must run after it.
     */
    private LogPanelLayout panel;
    LogWindowSelection logView;
    /**
     * Created in preOpen; onShellReady, createButtonBar, setUpShell, refreshToolbar, the settings
     * handler and onClosed all dereference it, so each of them must run after that hook.
     */
    private LogActions actions;
    /**
     * Created in createButtonBar; setUpShell and refreshToolbar use it, so the button bar must
     * exist before setUpShell runs.
     */
    private PanelBuilder toolbar;
    /**
     * Rename-follow mode returned by getDefaultMode whenever onlyHeadProp is false;
     * package-visible and not final, so it can be changed after construction and applies to the
     * next load or resolver call.
     */
    RenameFollowMode fallbackMode = RenameFollowMode.RENAMES;

    public LogFileFrame(@NotNull TaskContext dao,
                        @NotNull CommitSelection4 commitSelectionModel,
                        @NotNull EntryKind pathType,
                        @NotNull AppContext context) {
        super(context.getRootFrame(), "log");
        this.repositoryRef = dao;
        this.revisionSpec = commitSelectionModel;
        this.logMode = pathType;
        this.logConfig = context.getGraphSettings();
        // Refresh requests from the dispatcher arrive as reloadNodes calls with DEFAULT mode; only
        // those flagged cache-only change anything, and the node set and path are dropped.
        this.actionDispatcher = new RefreshController(
                (onlyCache, nodes, path) -> reloadNodes(onlyCache, nodes, GraphUpdateMode.DEFAULT, path),
                context.getExecutor(),
                context.getFileMonitor(),
                context.getGitSettings()
        );
        this.headOnly = (pathType == EntryKind.FILE || pathType == EntryKind.SUBMODULE) && logOnlyHead;
        this.settings = new WorkingTreeIndexState(context.getPreferences(), false);
        this.context = context;
        this.outputView = new OutputPane(context.getUiState(), context.getDisplayContext());
        this.toolbarState = context.getNotifications().createSource("log");
        this.logPanel = new CloneProgressPanel(getShell());
        this.progressBase = new LogFileFrameProgress(this, this.logPanel);
        this.progressFrame = new CursorManager("frame");
        this.progressFrame.addControl(getShell());
        // The returned cursor request is handed only to the task queue's busy listener below.
        CursorRequest cursorRequest = this.progressFrame.createLayer(3, 200, "progress");
        ShellScope conflictHandler = getShellScope();
        // The queue gets its own ComponentDispatcher, a separate instance from the executor field
        // built below, and progressBase is passed as both of its progress arguments.
        this.taskQueue = new TaskQueue(context.getExecutor(), progressBase, progressBase, new ComponentDispatcher(this, conflictHandler));
        this.taskQueue.addListener(new LogFileBusyListener(this, cursorRequest));
        // Paired with onRemoved near the end of onClosed, after the queue itself is disposed.
        context.getBackgroundTaskTracker().onAdded(this.taskQueue);
        this.executor = new ComponentDispatcher(this, conflictHandler);
        this.taskRunner = new RefreshOperation(this.taskQueue, context, this.executor, this.outputView, new FileLogSource(this));
        this.environmentFactory = new DelegatingEnvironmentProvider(context, false, conflictHandler);
        // Looks up the root settings of a repository each time it is called, so the anchor tracker
        // sees the current settings rather than a snapshot taken here.
        LogRootSettingsProvider rootSettingsProvider = root -> context.getRepoSettingsFor(root).getLogSettings().getRootSettings();
        DefaultCacheProvider byRepo = new DefaultCacheProvider(this.environmentFactory, context);
        // Asks for a RESET reload; through reloadNodes this installs a LogFileActionTask with
        // RESET mode as the task runner's template, the nodes argument being ignored there.
        ProjectEnvironment refreshTrigger = () -> reloadNodes(true, Collections.singleton(SubmoduleRef.DEFAULT), GraphUpdateMode.RESET, null);
        this.commandRunner = context.createActionEnvironment(this.taskRunner, this.environmentFactory, refreshTrigger, byRepo, this.executor, conflictHandler);
        ThemeColorProvider branchTreeHolder = new ThemeColorProvider(this.getShell().getDisplay());
        // Both the resolver and the copies handler must exist before logTable, which takes them as
        // constructor arguments.
        Function function = this.createLogResolver();
        CommitSink nodeAcceptor = this.createLogSource();
        this.logTable = new GraphController(this, this.logMode, context, NodeAcceptor.DEFAULT, RowDecorator.DEFAULT, RevisionCache.create(), this.environmentFactory, this.executor, this, this.progressFrame, this.settings, null, function, StatLogger.NO_OP, branchTreeHolder, nodeAcceptor, this.taskQueue, conflictHandler);
        this.graphView = new ChangedFilesPanel(FilterRegistry.create(), context.getUiState(), false, RowDecorator.DEFAULT, context.getFlags(), context.getTreeStateFactory(), context.getReviewSettings());
        RefLogPanelModel repoPanel = this.logTable.getGraphView();
        repoPanel.addContentListener(new LogFrameContentListener(this));
        this.refStore = this.logTable.getGraphPresenter();
        this.options = new GitFlowBranchSettings(true, context.getPreferences());
        this.anchorTracker = AnchorTracker.create(true, this.refStore, NodeAcceptor.DEFAULT, this.logConfig, rootSettingsProvider, false, this.options);
        FilterDelegate pendingQueue = new FilterDelegate();
        CommentsBinding.install(pendingQueue, this.anchorTracker);
        this.commentsDetail = CommentsDetailPanel.create(context.create(this.executor), context, pendingQueue, new BranchTreeBuilder(false, false, BranchHistoryProvider.DEFAULT, this.options), CommentModel.EMPTY, new FileLogColorProvider(this, repoPanel), new CacheStore(this.repositoryRef.getLocation()));
        this.logTable.attach(this.commentsDetail, null, this.anchorTracker);
        // Any change reported by the log view refreshes the comments detail panel through
        // onStyleChanged.
        repoPanel.addChangeListener(panel -> this.onStyleChanged());
        this.detailsView = new DetailsPanelController(true, null, new CommitUrlProvider(context), context.getGravatarCache(), this, context.getRepositoryTarget(), this.commandRunner, context, this.progressFrame, new CommitSelectionHandler(this));
        // selectionTracker takes graphView at construction and graphView receives selectionTracker
        // as its refresher on the next line, so these two statements must stay in this order.
        this.selectionTracker = new LogChangedFilesUpdater(this.graphView, this.detailsView, this, this, context.getRepositoryTarget(), context.getClientEnvironment(false, conflictHandler), this.executor, context.getExecutor());
        this.graphView.setRefresher(this.selectionTracker);
        CompareContext listenerHolder = new CompareContext(context.getLogWindowOpener(), taskQueue, context.getGravatarCache(), context.getDisplayContext().getDefaultFileName(), context.getExecutor(), conflictHandler);
        this.changesView = new ChangesPanel(this, context.getOutputSettings(), this.graphView, this.environmentFactory, context.getFileCacheOther(), context.getCompareContext(), null, context.getDisplayContext(), ThemeUtils.getColorTheme(this.getShellDisplay()), this.taskQueue, conflictHandler, context.getGlobalSettings().getTextComponentSettings().getFont(), context.getUsageStats(), context.getPreferences(), listenerHolder, false, this.progressFrame);
        this.infoProvider = new ProjectSettingsAdapter(context);
        this.refresher = new LogRefresher(this, context.tools());
        // One handler for several settings keys. this.actions is assigned later in preOpen,
        // so the accelerator branch relies on the listener being registered only in setUpShell.
        this.settingsChangeHandler = keys -> {
            if (keys.contains("settings.preferences.accelerators")) {
                this.actions.updateAccelerators();
            }
            if (keys.contains("settings.log.toolbar")) {
                this.refreshToolbar();
            }
            if (keys.contains("settings.preferences.tools")) {
                this.refresher.rebuild();
            }
        };
        // Each call builds a new Pair whose first element is the log-file layout from the
        // bookmarks model and whose second lazily builds the default toolbar; refreshToolbar reads
        // only the first element, cast to ToolbarModel.
        this.toolbarFactory = () -> {
            return new Pair(context.getAppModel().getBookmarks().getLogFileLayout(), (Supplier<ToolbarModel>) () -> MainMenuFactory.buildDefaultToolbar());
        };
        this.listener = new LogFeature();
        // Runs after every final field is set, because initialize may call back into
        // createContents, preOpen and the shell hooks, which use them.
        initialize();
        context.getUsageStats().recordInvocation("window.logFile");
    }

    @Override
    public @Nullable RepositoryLog getNodeCache() {
        RepositoryLog cache;
        synchronized (this.lock) {
            cache = this.nodeCache;
        }
        return cache;
    }

    @Override
    public @Nullable RepositoryLog getNodeCacheFor(@NotNull RepoPaths root) {
        RepositoryLog cache;
        synchronized (this.lock) {
            cache = this.nodeCache;
        }
        return cache;
    }

    @Override
    public @Nullable RootSetManager getRootSet() {
        RootSetManager rootSet;
        synchronized (this.lock) {
            rootSet = this.logState;
        }
        return rootSet;
    }

    @Override
    public @Nullable RefSelector getRefSelector() {
        return null;
    }

    @Override
    public @NotNull WorkingTreeIndexState getState() {
        return this.settings;
    }

    @Override
    public boolean isFullLog() {
        return false;
    }

    @NotNull
    @Override
    protected Control createContents(@NotNull Composite composite) {
        // createContents runs before preOpen; panel and logView are set here and used there.
        Composite composite1 = WidgetFactory.createPanel(composite);
        WidgetUtils.runWhileHidden(composite1, NoOpRunnable.NO_OP);

        // Tabs are added in a fixed order, branches, log graph, details, files, output, then
        // changes, and all share focusGroup so focus moves between them as one group.
        this.panel = new LogPanelLayout(this.context.getUiState().getDefaultWindowType(), composite1);
        this.panel.addPerspective(this.context.getOptionStore(), this.getShellScope());
        this.panel.addLayoutItem(this.commentsDetail.createBranchesTab("branches", this.focusGroup));
        this.panel.addLayoutItem(this.logTable.createTab(this.focusGroup));
        this.panel.addLayoutItem(this.detailsView.createDetailsTab(this.focusGroup, this.panel));
        this.panel.addLayoutItem(this.graphView.createFilesView(this.focusGroup, this.context.getDisplayContext()));
        this.panel.addLayoutItem(this.outputView.createPane("output", this.focusGroup));
        this.panel.addLayoutItem(this.changesView.createFocusGroupPanel("changes", this.focusGroup));
        // Built only after every tab exists, because it takes the graph view, comments panel,
        // changes view and files view; preOpen, the count listener below and createToolbar's
        // supplier all read it.
        this.logView = new LogWindowSelection(this, this, this.focusGroup, this.logTable.getGraphView(), this.commentsDetail, null, this.changesView, this.graphView, this.context.getGraphSettings(), null, this.context.getUsageStats());
        RefLogPanelModel repoPanel = this.logTable.getGraphView();
        this.detailsView.setFilter(repoPanel);
        // Every change of row selection hands the full selected list to handleSelection, which
        // chooses between a one-commit, a two-commit and a generic display.
        repoPanel.addRowSelectionListener((RowSelectionListener) (() -> {
            this.handleSelection(repoPanel.listSelectedCommits());
        }));
        this.changesView.install(this.logView, this.logPanel.getOperations(), this.progressFrame);
        this.commentsDetail.restoreState();
        repoPanel.updateContent();
        // One fill column: the first row holds the layout panel, which grabs the spare height,
        // with the notification view aligned to the end on both axes in that same row, and the
        // next row holds the progress panel.
        GridBuilder layout = GridBuilder.forComposite(composite1);
        layout.addFillColumn();
        layout.add(this.panel.getControl(), layout.grabRow(), 0);
        layout.addAligned(NotificationViewFactory.create(this.toolbarState, this.context.getNotifications(), composite1), layout.sameRow(), 0, Alignment.END, Alignment.END);
        layout.add(this.logPanel.createControl(composite1), layout.nextRow(), 0);
        // Keeps the progress panel counts in step with the log view: the first count is always 0
        // and the second is logView's commit count at the time of the event.
        this.logView.addListener(() -> {
            this.logPanel.updateCounts(0, this.logView.countCommits());
        });
        return composite1;
    }

    @Override
    protected void onShellReady(@NotNull Shell shell) {
        // Dereferences actions, so it relies on preOpen having already run.
        this.context.getMenuRegistry().getStatus().runTool(this.actions.getActionMap(), this.refresher, this);
    }

    @Override
    protected Control createButtonBar(@NotNull Shell shell) {
        this.toolbar = PanelBuilder.ofShell(shell);
        // Each toolbar action is counted under its label; an action with text "Pull" is recorded
        // as "toolbar.log.file.action.Pull".
        this.toolbar.onActionPerformed((Consumer<Action>) action -> {
            this.context.getUsageStats().recordInvocation("toolbar.log.file.action." + action.getText());
        });
        // Needs the actions created in preOpen to fill the toolbar before its control is returned.
        this.actions.getToolbarItems().setContent(this.toolbar);
        return this.toolbar.getControl();
    }

    @Override
    public void reloadNodes(boolean onlyCache, @NotNull Collection nodes, @NotNull GraphUpdateMode filesMode, @Nullable Path filePathForAnimation) {
        // Only a cache-only request has an effect: it replaces the task runner's template with a
        // LogFileActionTask carrying filesMode. With onlyCache false nothing happens, and nodes
        // and filePathForAnimation are never read.
        if (onlyCache) {
            this.taskRunner.setTemplate(new LogFileActionTask(this, filesMode));
        }

    }

    public @Nullable RepositoryInfo getCurrentRef() {
        // Reads the cache held by the graph presenter rather than the nodeCache field, and returns
        // null until that presenter has a cache.
        RepositoryLog cache = this.logTable.getGraphPresenter().getNodeCache();
        return cache == null ? null : cache.getState().getRepository();
    }

    @Override
    protected void preOpen(Shell shell) {
        // One instance is shared by the log actions and by the changed-files context menus set up
        // at the end of this method.
        ShowChangesAction4 showChangesAction = new ShowChangesAction4(this.infoProvider.getDiffService(), this.graphView.getIconSupplier(), this.context.getGitSettings().getCompareSettings(), this.context.getDisplayContext().getDefaultFileName(), this.getShellScope(), this.taskRunner, this.environmentFactory, this.context.getChangeHandler(), this.executor);
        this.actions = new LogActions(this, this, this.logView, this.logTable, this.context, this.commandRunner, this.anchorTracker, this.panel, this.toolbarFactory, null, showChangesAction, this.infoProvider);
        this.actions.updateAccelerators();
        // createToolbar reads actions, so it must follow the LogActions construction above, and it
        // runs before installActions.
        this.createToolbar();
        this.actions.installActions();
        this.commentsDetail.layoutAfterAdding((PanelContent) item -> {
            this.commentsDetail.applyTo(item);
        });
        this.actions.addChangesPane(this.changesView, this.graphView);
        this.actions.addOutputPane(this.outputView);
        RefLogPanelModel repoPanel = this.logTable.getGraphView();
        // Only file and submodule logs bind double-click to the showChanges action; other path
        // kinds get no double-click listener here.
        if (this.logMode == EntryKind.FILE || this.logMode == EntryKind.SUBMODULE) {
            repoPanel.setDoubleClickListener((widget, node, index, event) -> {
                this.actions.getActionMap().getAction(ActionIds.showChanges).run();
            }, false);
        }

        repoPanel.setContextMenu(this.actions.createContextMenu(this.actions.getActionMap(), this.commentsDetail));
        // Removed again in onClosed.
        this.logView.addListener(this.context.getRepositoryLocator());
        this.graphView.initContextMenus(this.actions.getActionRegistry(), this.context.tools(), this.commandRunner, this.logView, this.infoProvider.getConflictResolver(), this.infoProvider.getContentMerger(), showChangesAction, null);
    }

    @Override
    protected void setUpShell(@NotNull Shell shell) {
        // The superclass setup runs first, before the layout is restored and the toolbar is
        // filled.
        super.setUpShell(shell);
        this.panel.restoreLayout();
        // The configure-toolbar action is looked up from the action map each time the handler
        // runs, not once here.
        this.toolbar.addHandler(filter -> filter.add(this.actions.getActionMap().getAction(ActionIds.configureToolbar)));
        this.refreshToolbar();
        // Three keys share settingsChangeHandler, which checks which keys changed; text component
        // settings go straight to changesView. onClosed unregisters both listeners.
        this.context.getChangeRegistry().register("settings.preferences.accelerators", this.settingsChangeHandler);
        this.context.getChangeRegistry().register("settings.log.toolbar", this.settingsChangeHandler);
        this.context.getChangeRegistry().register("settings.preferences.textcomponents", this.changesView);
        this.context.getChangeRegistry().register("settings.preferences.tools", this.settingsChangeHandler);
    }

    @Override
    protected void onClosed() {
        this.actions.dispose();
        RefreshHandle handle;
        // cachedRoot is read here under the frame's own monitor; it stays null when no load has
        // finished, and then nothing is unregistered.
        synchronized (this) {
            handle = this.cachedRoot;
        }

        if (handle != null) {
            this.actionDispatcher.unregister(handle);
        }
        this.rebuildMenus();
        this.context.getChangeRegistry().unregister(this.settingsChangeHandler);
        this.context.getChangeRegistry().unregister(this.changesView);
        this.logTable.dispose();
        this.graphView.setSuspended(true);
        this.changesView.release();
        this.outputView.reset();
        // Saves the anchor tracker's cache while the window is closing, after the log table has
        // been disposed.
        this.anchorTracker.saveCache();
        this.logView.removeListener(this.context.getRepositoryLocator());
        // The task queue is disposed only after the superclass has closed, and then removed from
        // the background tracker it joined in the constructor.
        super.onClosed();
        this.taskQueue.dispose();
        this.context.getBackgroundTaskTracker().onRemoved(this.taskQueue);
        this.toolbarState.dispose();
    }

    @Override
    protected void rebuildMenus() {
        this.panel.refresh();
    }

    @NotNull
    public TaskContext getRepositoryRef() {
        return this.repositoryRef;
    }

    public void reloadLog() {
        RepoPaths root = this.repositoryRef.getLocation();
        FsPath repoPath = this.repositoryRef.getRefName();
        List refs = this.revisionSpec.getItems();
        // The title first shows the name of the first requested ref, or no ref when the selection
        // is empty; the completion callback replaces it once loading ends.
        this.updateTitle(refs.size() >= 1 ? ((NamedRef2) refs.getFirst()).getName() : null);
        // Everything before the returned callback runs on the task queue; the callback does the
        // display-side updates. A GitException from any step is turned into a callback that shows
        // the error instead.
        this.taskQueue.submit((monitor, progress) -> {
            try {
                long startTime = Clock.currentMillis();
                ResolvedLog resolvedLog;
                RepositoryLog repositoryLog;
                RootSetManager rootSet;
                Revelation revelation;
                RefreshHandle refreshHandle;
                // The presenter's reload session stays open across both the setup and refreshRun
                // and is closed before the end time is taken; the client environment closes
                // earlier, right after the roots are updated.
                try (ScopedSession session = this.logTable.getGraphPresenter().reloadTree(root, monitor)) {
                    GraphOptions graphOptions;
                    Sha1Digest selectedCommit;
                    try (RepositoryClient environment = this.environmentFactory.createClientEnvironment(root)) {
                        // Uses the configured subtree follow mode and the current default rename
                        // mode, so the property or fallbackMode value in force when this task runs
                        // applies to the whole load.
                        graphOptions = new GraphOptions(this.logConfig.getSubtreeFollowMode(), this.getDefaultMode(), false, null);
                        // resolvedLog.path is passed to RepositoryLog.create and later compared
                        // with the head id to decide the window title.
                        resolvedLog = LogAction.resolve(this.revisionSpec, environment.openRepository());
                        NetUpdater netUpdater = this.context.getDistributedReviewSession().createNetUpdater(this.context.getUsageStats(), this.getShellScope());
                        repositoryLog = RepositoryLog.create(root, this.headOnly, this.logMode, NodeAcceptor.DEFAULT, repoPath, resolvedLog.path, false, environment, graphOptions, LogUpdater.EMPTY, StatLogger.NO_OP, netUpdater, progress);
                        rootSet = new RootSetManager(this.logConfig, false, NodeAcceptor.DEFAULT, this.options, true);
                        Titled nodeKey = this.revisionSpec.getFilter().getPathSpec();
                        GraphSource graphSource = repositoryLog.getState();
                        NodeRegistry changeEvent = rootSet.getRootMap(graphSource);
                        // When the filter has a path spec it is looked up in the root map to find
                        // the commit to select; without one no commit is preselected.
                        selectedCommit = nodeKey != null ? changeEvent.getValue(nodeKey) : null;
                        // May be null; the callback only reveals a non-null selection.
                        revelation = LogAction.createLogSelection(resolvedLog, nodeKey, selectedCommit);
                        refreshHandle = RefreshHandle.create(environment.openRepository());
                        // Roots come from the repository's root settings narrowed by the revision
                        // filter, with the path spec as the key.
                        rootSet.updateRoots(graphSource, CommitSelection4.applyFilter(this.context.getRepoSettingsFor(root).getLogSettings().getRootSettings(), this.revisionSpec.getFilter()), nodeKey);
                    }

                    repositoryLog.refreshPrepare();
                    // refreshRun gets a new resolver instance plus the additional roots and
                    // selected commit found above; it runs after the client environment has closed
                    // but still inside the reload session.
                    repositoryLog.refreshRun(this.environmentFactory, new LogRefsFilter(this.createLogResolver(), rootSet.getAdditionalRoots(), true, Collections.emptySet(), rootSet, selectedCommit), graphOptions, LogProcessor.alwaysFalse(), null, this.refStore.getLogFilter(), TextSetter.NOOP, Flag.NONE);
                }

                long endTime = Clock.currentMillis();
                LOG.info("Initial building of Log for " + repositoryLog.getRepoRef() + " took " + (endTime - startTime) + "ms (logOnlyHead=" + repositoryLog.isPartialLoad() + ")");
                // The callback first publishes the cache, root set and refresh handle together
                // under lock, before any view is updated.
                return (handler) -> {
                    GraphSource currentGraph = repositoryLog.getState();
                    synchronized (this.lock) {
                        this.nodeCache = repositoryLog;
                        this.logState = rootSet;
                        this.cachedRoot = refreshHandle;
                    }

                    // The title gains a short commit id only when the resolved path is non-null
                    // and differs from the head id; otherwise the ref suffix shown before loading
                    // is dropped.
                    this.updateTitle(resolvedLog.path != null && !resolvedLog.path.equals(currentGraph.getHeadId()) ? ObjectIds.toShortString(resolvedLog.path) : null);
                    this.anchorTracker.setRepository(repositoryLog, rootSet);
                    RepositorySettings repoSettings = this.context.getRepoSettingsFor(root);
                    this.graphView.setTreeModel(repoSettings.getLogSettings().getFileFilterConfiguration());
                    this.logTable.getGraphPresenter().reloadGraphFull();
                    // From here actionDispatcher holds the handle, which onClosed unregisters.
                    this.actionDispatcher.register(refreshHandle);
                    this.refresher.rebuild();
                    if (revelation != null) {
                        // Queued to run later on the display, after this callback has returned.
                        DisplayManager.asyncExec(() -> {
                            this.logTable.getRevealHandler().onRevealed(revelation);
                        }, this);
                    }

                    BackgroundExecutor.run(new RepositoryActions(root, this.environmentFactory), BackgroundExecutor.getDefaultExecutor());
                };
            } catch (GitException ex) {
                return (handler) -> CommandErrors.showError(ex, false, handler);
            }
        });
    }

    public void reveal(Revelation revelation) {
        DisplayManager.syncExec(() -> {
            this.logTable.getRevealHandler().onRevealed(revelation);
        }, this);
    }

    @NotNull
    private Function createLogResolver() {
        // Each call returns a new function that defers to resolveMode, so the mode is worked out
        // per graph source only when the function is applied.
        Function function = (Function<GraphSource, RenameFollowMode>) graphSource -> this.resolveMode(graphSource);
        return function;
    }

    /**
     * With onlyHeadProp false and fallbackMode RENAMES, a repository whose diff.renames is
     * "copies" resolves to COPIES, while diff.renames "true", an unset value or a null
     * configuration all stay RENAMES. When the default is already COPIES the configuration is not
     * read.
     */
    private RenameFollowMode resolveMode(GraphSource graphSource) {
        RenameFollowMode mode = this.getDefaultMode();
        if (mode == RenameFollowMode.COPIES) {
            return mode;
        } else {
            Config config = graphSource.getRepository().getCredentials();
            if (config == null) {
                return mode;
            } else {
                // diff.renames = copies in the repository configuration enables copy detection
                return !"copies".equals(config.getValue("diff", null, "renames"))
                    ? mode
                    : RenameFollowMode.COPIES;
            }
        }
    }

    private RenameFollowMode getDefaultMode() {
        return onlyHeadProp.getValueSynchronized() ? RenameFollowMode.COPIES : this.fallbackMode;
    }

    final boolean isOnlyHeadMode() {
        // True when the loaded log was built with COPIES detection or when the property is on; its
        // result is passed as a flag to every showSelection call.
        return (this.nodeCache != null && this.nodeCache.getState().getDetectionMode() == RenameFollowMode.COPIES)
            || onlyHeadProp.getValueSynchronized();
    }

    private CommitSink createLogSource() {
        return new LogFollowCopiesHandler(this);
    }

    @NotNull
    private Display getShellDisplay() {
        Display display = this.getShell().getDisplay();
        return display;
    }

    /**
     * With name "Main.java", described root "proj", relative name "src/Main.java" and selectRef
     * "v1", the title is "Main.java [proj] - Log for src/Main.java@v1"; a path whose parent is
     * null or the root, with no ref, gives just "Main.java [proj] - Log".
     */
    private void updateTitle(@Nullable String selectRef) {
        RepoPaths root = this.repositoryRef.getLocation();
        FsPath repoPath = this.repositoryRef.getRefName();
        StringBuilder builder = new StringBuilder();
        builder.append(repoPath.getName());
        builder.append(" [");
        builder.append(this.describePath(root.getRootPath()));
        builder.append("] - Log");
        FsPath parent = repoPath.getParent();
        if (selectRef != null || parent != null && !parent.isRoot()) {
            builder.append(" for ");
            builder.append(repoPath.getRelativeName());
            if (selectRef != null) {
                builder.append('@');
                builder.append(selectRef);
            }
        }

        this.setTitle(builder.toString());
    }

    @Nullable
    ToolActionMenuItem createViewerFor(@NotNull ExternalTool tool) {
        ToolActionMenuItem viewer = RepositoryListItem.createRow(tool, this.logView, this.context.getCompareManager(), this.commandRunner.getCommandContext(), this.commandRunner.getShellScope());
        return viewer;
    }

    /**
     * Despite its name, fills the comments panel: its branch menu, the stashApply and checkout
     * actions handed to runIfEnabled with a supplier that reads logView's branch node only when
     * called, and the default action.
     */
    private void createToolbar() {
        ActionRegistry actionRegistry = this.actions.getActionRegistry();
        this.commentsDetail.setRoot(this.actions.createBranchMenu(this.logView, this.commandRunner), actionRegistry);
        Supplier supplier = () -> {
            return logView.getBranchNode(true);
        };
        this.commentsDetail.runIfEnabled(ActionIds.stashApply, ActionIds.checkout, actionRegistry, supplier);
        this.commentsDetail.addAction(this.actions.createDefaultAction(actionRegistry));
    }

    /**
     * One commit always takes the single path, because handleSingleSelection returns true; two
     * commits take the pair path unless it returns false; zero, three or more commits, or a failed
     * pair, go to the generic view with no comparison pair and an empty kinds list.
     */
    private void handleSelection(List nodes) {
        if (nodes.size() == 1 && this.handleSingleSelection((CommitNode) nodes.getFirst())) {
        } else if (nodes.size() == 2 && this.handlePairSelection(nodes)) {
        } else {
            this.selectionTracker.showSelection(null, nodes, List.of(), this.isOnlyHeadMode(), false);
        }

    }

    /**
     * Shows the commit with a pair built from its location and its children's kinds as candidates;
     * always returns true.
     */
    private boolean handleSingleSelection(CommitNode commit) {
        NodePair pair = createNodePair(commit);
        this.selectionTracker.showSelection(pair, Collections.singletonList(commit), GraphParent.kindsOf(CommitNode.childrenOf(commit)), this.isOnlyHeadMode(), false);
        return true;
    }

    // Two selected commits are compared with each other, the older one being the base.
    private boolean handlePairSelection(List nodes) {
        // Without a loaded cache this returns false, so handleSelection shows the generic view
        // instead.
        RepositoryLog cache = this.getNodeCache();
        if (cache == null) {
            return false;
        } else {
            CommitNode first = (CommitNode) nodes.getFirst();
            CommitNode second = (CommitNode) nodes.get(1);
            // The same node selected twice is handled as a single selection.
            if (first == second) {
                return this.handleSingleSelection(first);
            } else {
                // Commit times decide the roles: with times 200 and 100 the second node is older;
                // with equal times the first node is treated as newer and the second as older.
                CommitNode older = first.getInfo().getCommitTime() < second.getInfo().getCommitTime() ? first : second;
                CommitNode newer = first.getInfo().getCommitTime() < second.getInfo().getCommitTime() ? second : first;
                Sha1Digest newerId = (Sha1Digest) newer.getId();
                Sha1Digest olderId = (Sha1Digest) older.getId();
                // A node without an id makes this return false; when both ids exist the assertion
                // requires them to differ.
                if (newerId != null && olderId != null) {
                    Assertions.assertTrue(!Objects.equals(newerId, olderId));
                    this.detailsView.onRefresh();
                    NodePair firstRef = createNodePair(newer);
                    NodePair secondRef = createNodePair(older);
                    FileLocation fromLocation = firstRef.getFirst();
                    FileLocation toLocation = secondRef.getFirst();
                    // The comparison is shown only when both nodes' locations are CommitHolder
                    // instances; past the id check true is returned either way.
                    if (fromLocation instanceof CommitHolder) {
                        if (toLocation instanceof CommitHolder) {
                            CommitHolder target = (CommitHolder) toLocation;
                            NodePair compareFile = new NodePair(fromLocation, target);
                            // The older commit's paths plus the log's own path are passed as
                            // comparison candidates.
                            this.selectionTracker.showSelection(compareFile, nodes, CollectionUtils.concat(new List[]{GraphParent.kindsOf(CommitNode.childrenOf(older)), Collections.singletonList(cache.getState().getLogRoot())}), this.isOnlyHeadMode(), false);
                        }
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * A repository known to the locator is shown by its name. Otherwise the folder name is used,
     * unless a different alias path has the same folder name: then the alias PathAliases resolves
     * for the absolute path is returned and must not be null. With /a/proj and /b/proj both in the
     * alias set, /a/proj is therefore not shown as plain "proj".
     */
    private @NotNull String describePath(Path path) {
        PathAliases aliases = PathAliases.createWithHome();
        Set<Path> aliasSet = this.context.getAliases();
        RepositoryListEntry label = this.context.getRepositoryLocator().findRepository(path);
        if (label != null) {
            String name = label.getName();
            return name;
        } else {
            String name = PathUtils.getName(path);
            // another repository with the same name is known, so use the alias instead
            for (Path otherPath : aliasSet) {
                if (otherPath.equals(path) || !Objects.equals(name, PathUtils.getName(otherPath))) {
                    continue;
                }
                String alias = (String) Assertions.requireNotNull((Object) aliases.resolve(PathUtils.getAbsolutePath(path)));
                return alias;
            }
            return name;
        }
    }


    /**
     * Visibility is updated before binding, and the layout is fetched afresh through
     * toolbarFactory on every call, which is why the toolbar settings key triggers this method.
     * Needs both toolbar and actions.
     */
    private void refreshToolbar() {
        this.actions.getToolbarItems().updateVisibility();
        ((ToolbarModel) ((Pair) this.toolbarFactory.get()).first).bindItems(this.toolbar, this.actions.getActionMap());
    }


    /**
     * A node with a label source maps to the workspace location; any other node must have a
     * non-null id, which becomes its commit location. The second slot is always null.
     */
    private static @NotNull NodePair createNodePair(CommitNode commit) {
        if (commit.getLabelSource() != null) {
            return new NodePair(FileLocation.WORKSPACE, null);
        } else {
            FileLocation location = FileLocation.of(Assertions.requireNotNull((Sha1Digest) commit.getId()));
            NodePair pair = new NodePair(location, null);
            return pair;
        }
    }

    @Nullable
    @Override
    public RepositoryInfo getRoot() {
        return getCurrentRef();
    }

    private void onStyleChanged() {
        this.commentsDetail.refresh();
    }
}
