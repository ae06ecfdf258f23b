/*
 * Builds the sub views of one repository panel and keeps them in step with each other and with the
 * shared revision view state. Model refreshes from the model manager arrive in applyRefresh, which
 * pushes the model into every view and then, once visible, restores the active section and
 * selection. User changes in a view come back through listeners that rebuild the shared
 * ModeStateManager selection and update the view state. The busyDepth counter is raised around
 * this class's own programmatic updates, so view callbacks fired during them return at once.
 * setVisible must alternate between true and false, and dispose sets the disposed flag that
 * background callbacks check.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoPanelController {
    /**
     * Identity key under which the view state marks this panel as busy; WaitIndicator sets and
     * clears the mark, and the processing check in the constructor reads it.
     */
    final RepoControlsMarker model;
    private final PathRef repository;
    final RepoViewLayout context;
    private final HistoryView branchController;
    private final RefTreePanel remoteController;
    private final StashesView stashController;
    private final ReflogPanel workingCopyController;
    private final WorkTreeFilesPanel fileListController;
    private final StdDirsView detailsController;
    private final CommitGraphView graphController;
    private final CommitFilesView logController;
    private final ComparePanel searchController;
    @NotNull
    private final AppContext app;
    private final RevisionViewModel viewState;
    private final ChangeCompareView reflogController;
    private final SelectionState3 selectionState;
    private final LocalCommitPanel statusController;
    private final CommitChangesCompareView commitDetails;
    final TabContentPanel scheduler;
    final ClonePanelController cloneController;
    final ModelManager repoLoader;
    final RepositoryRefresher menuActions;
    private final IntValueListener statusSink;
    final CommitFilesUpdater toolbarBinder;
    private final ModeStateManager selection;
    private final Consumer focusRequester;
    @NotNull
    private final Dispatcher theme;
    private final ContextListener refreshListener;
    private final TaskQueue guiScheduler;
    private final RepositoryProblemReporter diffLoader;
    /**
     * Changed only by setVisible; view callbacks and refresh paths skip the layout, selection and
     * view state steps while it is false.
     */
    boolean visible;
    /**
     * Volatile, so the write in dispose is seen by any thread that reads it through
     * GuardedDisposable, StatusMessageSink or applyRefresh.
     */
    volatile boolean disposed;
    /**
     * Section now shown; it starts at history, only switchView changes it, and showSection
     * dispatches on it.
     */
    private ViewSection currentView;
    // While greater than zero, change callbacks of the sub views are ignored to avoid re-entrant updates.
    private int busyDepth;
    @Nullable
    InitKind initMode;
    /**
     * Read only by isAvailable: a panel with an init mode counts as available only when this is
     * true and the caller is not strict.
     */
    boolean deferred;

    /**
     * Construction order matters: the task queue and model manager must exist before the graph
     * view, the refresher needs the graph view, and the files updater needs the commit files view,
     * the compare panel and the graph-side compare view. The listeners that touch several views
     * are installed only after all of those views exist.
     */
    public RepoPanelController(PathRef repository, @Nullable InitKind initMode, RepoViewLayout context, AppContext app, WindowContext windowContext, RevisionViewModel viewState, MenuActions bindings, @NotNull ShellBinding shellBinding, @NotNull DelegatingEnvironmentProvider environment, ConnectorColors connectorColors, ThemeColorProvider colors, @NotNull ProviderConnector connector, @NotNull OperationsFactory operations, @NotNull Dispatcher theme) {
        this.model = new RepoControlsMarker();
        this.selection = new ModeStateManager();
        this.currentView = ViewSection.history;
        this.repository = repository;
        this.initMode = initMode;
        this.context = context;
        this.app = app;
        this.viewState = viewState;
        this.theme = theme;
        this.focusRequester = windowContext.getFocusRequester();
        ShellScope scope = windowContext.getShellScope();
        this.statusSink = new StatusMessageSink(this, windowContext, context);
        this.scheduler = new TabContentPanel(context.getStatusBarPanel(), app.getUiState(), scope);
        // The same guard is passed twice to the task queue and once to the wait indicator, so
        // their progress reporting follows this controller's disposed flag and resets the
        // status-bar progress when it finishes.
        GuardedDisposable guard = new GuardedDisposable(this, this.scheduler.getProgress());
        ComponentDispatcher dispatcher = new ComponentDispatcher(windowContext, scope);
        this.guiScheduler = new TaskQueue(app.getExecutor(), guard, guard, dispatcher);
        this.guiScheduler.addListener(new WaitIndicator(this, windowContext, viewState, guard));
        Preferences prefs = app.getPreferences();
        RefFilter refFilter = new RefFilter(prefs);
        this.diffLoader = createDiffLoader(environment, app);
        this.repoLoader = new ModelManager(repository, app, this.guiScheduler, connector, operations, app.getExecutor(), this.diffLoader, dispatcher, scope);
        // Adapts the model manager's four-argument graph callback to applyRefresh and drops the
        // last argument.
        this.repoLoader.addGraphListener((repoModel, nodeSelection, fullRefresh, ignored) -> applyRefresh(repoModel, nodeSelection, fullRefresh));
        // Commands count as processing while the view state marks this panel's model, which
        // WaitIndicator does while queued tasks run.
        CommandProcessingAware processing = () -> viewState.isMarked(model);
        PanelLayoutFactory layouts = new PanelLayoutFactory();
        this.graphController = new CommitGraphView(this.repoLoader, layouts.createBuilder(context.getGraphPanel()), viewState, refFilter, selection, app, processing, colors);
        this.graphController.addMenuProvider(new DefaultMenuProvider(bindings.buildBranchMenu()));
        this.graphController.addListener(bindings.getActions());
        this.menuActions = new RepositoryRefresher(this.repoLoader, this.graphController, this.guiScheduler, app, this.selection, dispatcher, this.scheduler, this.statusSink);
        TreeStateFactory treeStates = app.getTreeStateFactory();
        this.logController = new CommitFilesView(context.getGraphFilesPanel(), treeStates, prefs);
        this.logController.addRow(bindings.getActions().getAction(ActionIds.showChanges));
        this.logController.setRows(bindings.buildStashMenu(), bindings.getStashActions());
        this.searchController = new ComparePanel(layouts.createBuilder(context.getGraphCommitPanel()), app, shellBinding, this.graphController.getCommitSource(), () -> this.repoLoader.getModel().getRepoInfo(), scope, new ActionDispatcher(this));
        // Three handlers, in order: checkout of a branch or tag, checkout of a commit id, and
        // applying a stash. Each does nothing unless the view state has both a repository context
        // and an action context, and the first also ignores refs that are neither a branch nor a
        // tag.
        this.graphController.setActionHandlers((Consumer<CommitRef3>) branch -> {
            RepoContext repoContext = viewState.getState();
            ActionContext actionContext = viewState.getDetail();
            if (repoContext != null && actionContext != null && (branch.isBranch() || branch.isTag())) {
                CheckoutAction.checkoutCommit(branch, repoContext.getRepository(), windowContext.getFileSets(), actionContext, app, scope);
            }
        }, (Consumer<Sha1Digest>) commitId -> {
            RepoContext repoContext = viewState.getState();
            ActionContext actionContext = viewState.getDetail();
            if (repoContext != null && actionContext != null) {
                CheckoutAction.checkoutBranchOrCommit(commitId, repoContext.getRepository(), windowContext.getFileSets(), actionContext, app, scope);
            }
        }, (Consumer<StashReflogEntry>) stash -> {
            RepoContext repoContext = viewState.getState();
            ActionContext actionContext = viewState.getDetail();
            if (repoContext != null && actionContext != null) {
                StashApplyAction.applyStash(stash, repoContext.getRepository(), actionContext);
            }
        });
        DateFormatProvider dateFormats = app.getReviewSettings();
        this.branchController = new HistoryView(selection, connectorColors, colors, dateFormats, context.getHistoryPanel());
        this.remoteController = new RefTreePanel(selection, connectorColors, refFilter, colors, prefs, context.getRefsPanel());
        this.stashController = new StashesView(context.getStashesPanel(), app);
        this.workingCopyController = new ReflogPanel(app.getDisplayContext(), prefs, context.getReflogPanel());
        this.selectionState = new SelectionState3();
        ChangedFilesFilterController tracker = new ChangedFilesFilterController(app.getFlags(), prefs);
        this.fileListController = new WorkTreeFilesPanel(layouts.createBuilder(context.getWtFilesPanel()), treeStates, tracker, selectionState, prefs, dateFormats);
        this.fileListController.setFilters(bindings.buildLogMenu(), bindings.buildCommitMenu());
        this.fileListController.setSearch(bindings.getActions());
        // A file list refresh re-enables working-tree file selection, while a local commit panel
        // refresh disables it and clears the file selection; the two handlers switch which of the
        // two panels is active.
        this.fileListController.addRefreshListener(() -> selectionState.enable());
        this.detailsController = new StdDirsView(context.getWtDirPanel(), tracker,
                (BiConsumer<StatusEntry, RefSelector>) (entry, selector) -> fileListController.setSelection(entry, selector));
        this.detailsController.setFilter(bindings.buildTagMenu(), bindings.getTagActions());
        this.statusController = new LocalCommitPanel(
                app, viewState, menuActions, processing, windowContext.getShellScope(),
                layouts.createBuilder(context.getWtCommitPanel()));
        this.statusController.addRefreshListener(() -> {
            selectionState.disable();
            fileListController.clearSelection();
        });
        GlobalSettings settings = app.getGlobalSettings();
        // This compare context is shared by the commit compare view and the graph-side compare
        // view.
        CompareContext compareContext = new CompareContext(
                app.getLogWindowOpener(),
                guiScheduler,
                app.getGravatarCache(),
                app.getDisplayContext().getDefaultFileName(),
                app.getExecutor(),
                scope
        );
        this.commitDetails = new CommitChangesCompareView(
                settings.getDefaultViewSettings().getSettings(),
                environment,
                app.getFileCacheOther(),
                app.getCompareContext(),
                guiScheduler,
                scope,
                app.getGlobalSettings().getTextComponentSettings().getFont(),
                app.getUsageStats(),
                app.getPreferences(),
                compareContext,
                app.getDisplayContext(),
                shellBinding,
                app.getChangeRegistry(),
                context.getWtChangesPanel()
        );
        // Entry stepping in the compare view is delegated to the file list's selectRelative.
        this.commitDetails.setEntryProvider(fileListController::selectRelative);
        // Each action bound to the commit compare view is added there; special actions are also
        // taken out of the file list's filters and added to the local commit panel.
        bindings.applyTo(commitDetails, scope, (Consumer<Action>) action -> {
            this.commitDetails.addAction(action);
            if (bindings.isSpecialAction(action)) {
                fileListController.removeFilter(action);
                this.statusController.addFilter(action);
            }
        });
        bindings.bindActions(this.statusController);
        this.commitDetails.setDiffListener(bindings.getActions());
        this.reflogController = new ChangeCompareView(
                settings.getDefaultViewSettings().getSettings(),
                environment,
                app.getFileCacheOther(),
                app.getCompareContext(),
                guiScheduler,
                scope,
                app.getGlobalSettings().getTextComponentSettings().getFont(),
                app.getUsageStats(),
                app.getPreferences(),
                compareContext,
                app.getDisplayContext(),
                shellBinding,
                app.getChangeRegistry(),
                context.getGraphChangesPanel()
        );
        this.reflogController.setCompareState(this.logController);
        this.toolbarBinder = new CommitFilesUpdater(
                this.logController,
                searchController,
                this.reflogController,
                app,
                dispatcher
        );
        // Graph changes outside a programmatic update always refresh the toolbar. When the panel
        // is visible they also rebuild the selection with graphChanged true and update the view
        // state. Stashes are refreshed only when the first selected ref changes: a first ref of A
        // before and B after triggers refreshStashes, while A before and A after does not.
        this.graphController.addRefreshListener(() -> {
            if (this.busyDepth > 0) {
                return;
            }
            this.updateToolbar();
            if (this.visible) {
                RefSelection before = this.selection.getSelections();
                RepoPanelController.this.setRefresh(true);
                RefSelection after = this.selection.getSelections();
                if (!Objects.equals(before.getFirst(), after.getFirst())) {
                    this.refreshStashes();
                }
                this.viewState.update();
            }
        });
        // Special actions bound to the graph-side compare view are also added to the graph and
        // removed from the commit files rows.
        bindings.applyTo(this.reflogController, scope, (Consumer<Action>) action -> {
            this.reflogController.addAction(action);
            if (bindings.isSpecialAction(action)) {
                this.graphController.addAction(action);
                this.logController.removeRow(action);
            }
        });
        // Null unless the panel was created in cloning mode; setVisible and dispose check for null
        // before using it.
        this.cloneController = (initMode == InitKind.cloning) ? new ClonePanelController(repository, context.getCloningPanel(), app.getTaskExecutor(), dispatcher) : null;
        // The history, refs, stash and reflog listeners share one pattern. They return during
        // programmatic updates or while hidden, restore selection with an empty set, rebuild the
        // selection with graphChanged false, and update the view state. The empty set always falls
        // through to restoring the graph selection.
        this.branchController.addDoubleClickListener(() -> {
            if (this.busyDepth > 0) {
                return;
            }
            if (!this.visible) {
                return;
            }
            this.restoreSelectionSet(Collections.emptySet());
            this.setRefresh(false);
            this.viewState.update();
        });
        this.remoteController.runAfterUpdate(() -> {
            if (this.busyDepth > 0) {
                return;
            }
            if (this.visible) {
                this.restoreSelectionSet(Collections.emptySet());
                this.setRefresh(false);
                this.viewState.update();
            }
        });
        this.stashController.setOnUpdate(() -> {
            if (this.busyDepth > 0) {
                return;
            }
            if (this.visible) {
                this.restoreSelectionSet(Collections.emptySet());
                this.setRefresh(false);
                this.viewState.update();
            }
        });
        this.workingCopyController.setEmptyAction(() -> {
            if (this.busyDepth > 0) {
                return;
            }
            if (this.visible) {
                this.restoreSelectionSet(Collections.emptySet());
                this.setRefresh(false);
                this.viewState.update();
            }
        });
        // File list changes reach the local commit panel and the compare view through
        // updateDetails even while the panel is hidden; only the view state update waits for
        // visibility.
        this.fileListController.addListener(() -> {
            if (this.busyDepth > 0) {
                return;
            }
            this.updateDetails();
            if (this.visible) {
                this.viewState.update();
            }
        });
        // Commit files changes reach the graph-side compare view through updateLog, with the same
        // visibility rule as the file list.
        this.logController.addChangeListener(() -> {
            if (this.busyDepth > 0) {
                return;
            }
            this.updateLog();
            if (this.visible) {
                this.viewState.update();
            }
        });
        // Runs on view state changes, but only while visible. It pushes the saved selection state
        // to the local commit panel, switches to the view state's mode and kind, and refreshes the
        // graph.
        this.refreshListener = () -> {
            if (!this.visible) {
                return;
            }
            SelectionContext saved = viewState.getSelectionState();
            this.statusController.update(saved.state, saved.detail);
            this.switchView(viewState.getMode(), viewState.getPath());
            this.graphController.refreshView();
        };
        this.viewState.addListener(this.refreshListener);
        this.branchController.setFilter(new BranchListDefaultAction(this, bindings));
        this.branchController.setData(bindings.buildFolderMenu(), bindings.getBranchActions());
        this.remoteController.addEscapeListener(() -> this.graphController.restoreSelection());
        this.remoteController.addMenuAction(bindings.findAction(ActionIds.checkout));
        this.remoteController.setRefsAndSelection(bindings.buildFileMenu(), bindings.getBranchItems());
        // The stash view gets a filter only when the actions include stash apply.
        Action initAction = bindings.getActions().findAction(ActionIds.stashApply);
        if (initAction != null) {
            this.stashController.setFilter(initAction);
        }
        this.stashController.setViewOptions(bindings.buildToolbarMenu());
    }

    public RepoControlsMarker getModel() {
        return this.model;
    }

    /**
     * Sets disposed first, so callbacks still running see the flag, then detaches the view state
     * listener and releases every sub view. Each compare view is released, unregistered from the
     * change registry and has its container disposed, in that order.
     */
    public void dispose() {
        this.disposed = true;
        this.viewState.removeListener(this.refreshListener);
        this.diffLoader.dismissAllProblems();
        this.repoLoader.dispose();
        this.guiScheduler.dispose();
        this.toolbarBinder.clearSelection();
        this.graphController.dispose();
        this.logController.dispose();
        this.searchController.dispose();
        this.reflogController.release();
        this.app.getChangeRegistry().unregister(this.reflogController);
        this.reflogController.getContainer().dispose();
        this.fileListController.dispose();
        this.detailsController.dispose();
        this.statusController.dispose();
        this.commitDetails.release();
        this.app.getChangeRegistry().unregister(this.commitDetails);
        this.commitDetails.getContainer().dispose();
        this.branchController.reload();
        this.remoteController.dispose();
        this.stashController.refresh();
        this.workingCopyController.reset();
        this.scheduler.dispose();
        if (this.cloneController != null) {
            this.cloneController.dispose();
        }
        this.selection.reset();
        ResourceTracker.release();
    }

    public PathRef getRepository() {
        return this.repository;
    }

    public RepositoryModel getRepositoryModel() {
        return this.repoLoader.getModel();
    }

    /**
     * Asserts that the value actually changes. Hiding installs no-op menu fillers and resets the
     * view state. Showing installs every panel control and the menu fillers, applies any pending
     * target view, shows the current section's default, registers the selection with the view
     * state and publishes the model. A regular panel also starts the model loader, with the
     * hosting check as its callback, on each show.
     */
    public void setVisible(boolean visible) {
        Assertions.assertTrue(visible != this.visible);
        this.visible = visible;
        if (!visible) {
            MenuFiller emptyFiller = menu -> {
            };
            this.context.setMenuFillers(emptyFiller, emptyFiller);
            this.viewState.reset();
            return;
        }
        this.context.setPanelContents(this.branchController.getControl(), this.remoteController.getControl(), this.stashController.getControl(), this.workingCopyController.getControl(), this.graphController.getPanel(), this.searchController.getControl(), this.logController.getControl(), this.reflogController.getContainer(), this.fileListController.getControl(), this.detailsController.getControl(), this.statusController.getControl(), this.commitDetails.getContainer(), this.scheduler.getControl(), (cloneController != null) ? cloneController.getControl() : null, this.selection.getMode(), this.initMode);
        this.context.setMenuFillers(this.remoteController.createSortMenu(), this.workingCopyController.createMenuContributor());
        RepositoryModel repoModel = this.repoLoader.getModel();
        this.applyTargetView();
        this.showSection((ViewKind) null);
        this.viewState.setSelection(this, this.selection);
        this.publishRefs(repoModel);
        if (this.initMode == null) {
            this.repoLoader.initialize(createHostingCheck());
        }
    }

    public void refreshRefs(boolean force, @NotNull Collection collection, boolean keepSelection) {
        this.repoLoader.refresh(force, collection, keepSelection);
    }

    public RepositoryRefresher getRefresher() {
        return this.menuActions;
    }

    public IntValueListener getStatusSink() {
        return this.statusSink;
    }

    public void showDefault() {
        this.showSection((ViewKind) null);
    }

    public void showWorkingTree() {
        this.viewState.setMode(ViewSection.wt, null);
        this.statusController.refreshHistory();
    }

    public CommitListState getCommitListState() {
        return this.graphController.getState();
    }

    public CommitFilesState getCommitFilesState() {
        return this.logController.getState();
    }

    public RefSelection2 getBranchSelection() {
        return this.branchController.getSelectionState();
    }

    public CommitRefsProvider getBranchRefs() {
        return this.branchController.getRefsProvider();
    }

    public RefSelection2 getRemoteSelection() {
        return this.remoteController.getSelection();
    }

    public CommitRefsProvider getRemoteRefs() {
        return this.remoteController.getVisibleRefs();
    }

    public RefSelection getRefSelection() {
        return this.selection.getSelections();
    }

    public ReflogSelection getReflogSelection() {
        return this.workingCopyController.getSelection();
    }

    public FileSet getFileSelection() {
        return this.fileListController.getState();
    }

    @Nullable
    public ComparePair getComparePair() {
        return commitDetails.getState();
    }

    public void selectCommit(@Nullable Sha1Digest commitId) {
        this.graphController.selectCommit(commitId);
    }

    /**
     * Outside the refs section a branch is looked up in the history view first and in the refs
     * view if not found there; in every other case the refs view comes first, with the history
     * view as fallback. Each lookup gets a callback that switches to that view's section.
     */
    public void selectRef(@NotNull CommitRef3 ref) {
        if (this.currentView != ViewSection.refs && ref.isBranch()) {
            if (!this.branchController.selectCommit(ref, () -> this.switchView(ViewSection.history, null))) {
                this.remoteController.selectRef(ref, () -> this.switchView(ViewSection.refs, null));
            }
        } else if (!this.remoteController.selectRef(ref, () -> this.switchView(ViewSection.refs, null))) {
            this.branchController.selectCommit(ref, () -> this.switchView(ViewSection.history, null));
        }
    }

    public CommandResult createInitHandler(@NotNull Runnable runnable) {
        return new RepoControlsStub(this, InitKind.initing, runnable, this);
    }

    public CloneProgressListener createCloneHandler(@NotNull Runnable runnable) {
        return new DelegatingRepoControls(this, InitKind.cloning, runnable, this);
    }

    public void startClone(@NotNull CommandOperation operation) {
        cloneController.start(operation);
    }

    @Nullable
    public Integer getCommitDetailsIndex(@NotNull TaskContext task) {
        return this.commitDetails.getVisibleLine(task);
    }

    @Nullable
    public Integer getReflogIndex(@NotNull TaskContext task) {
        return this.reflogController.getVisibleLine(task);
    }

    /**
     * A regular panel is always available. With an init mode set, for example cloning with
     * deferred true, isAvailable(false) is true and isAvailable(true) is false.
     */
    public boolean isAvailable(boolean strict) {
        return initMode == null || deferred && !strict;
    }

    public boolean isLogFocused() {
        return logController.hasFocus();
    }

    /**
     * The returned callback does nothing when the model has no repository info; otherwise it runs
     * the hosting provider check in the scope it is given.
     */
    @NotNull
    final BiConsumer createHostingCheck() {
        BiConsumer consumer = (BiConsumer<RepositoryModel, ShellScope>) (repoModel, scope) -> {
            RepositoryInfo repo = repoModel.getRepoInfo();
            if (repo == null) {
                return;
            }
            HostingProviderCheck.checkHostingProviders(repo, app.getNotificationService(), theme, app.getSettingsStore(), app.getChangeRegistry(), app.getExecutor(), scope);
        };
        return consumer;
    }

    private void publishRefs(RepositoryModel repoModel) {
        this.viewState.setRevisionSelection(initMode == null ? repoModel : null);
    }

    /**
     * Ignored after dispose. The whole model push runs with busyDepth raised so the view callbacks
     * it triggers return early. The steps that depend on visibility run only after the counter
     * drops, because restoreSelectionSet asserts that busyDepth is zero.
     */
    private void applyRefresh(@NotNull RepositoryModel repoModel, @NotNull NodeSelection nodeSelection, boolean fullRefresh) {
        if (this.disposed) {
            return;
        }
        this.busyDepth++;
        // Focus is read before the selection is rebuilt. The new model's refs filtered by this old
        // focus are later compared with those filtered by the refreshed focus, to decide whether
        // the graph selection must be restored.
        Focus focus = this.selection.getFocus();
        Set set;
        try {
            // The selection manager records the current state of all views and is updated from the
            // new model before any view receives that model.
            this.selection.updateUiState(this.graphController.getState(), this.branchController.getSelectionState(), this.remoteController.getSelection(), this.stashController.getSelectedStashes(), this.workingCopyController.getSelection());
            this.selection.updateFromModel(repoModel, nodeSelection.getMode());
            this.remoteController.setRepository(repoModel, fullRefresh);
            this.branchController.refreshIfChanged(repoModel, fullRefresh);
            this.stashController.onRefreshed(repoModel, fullRefresh);
            this.workingCopyController.setRepository(repoModel, fullRefresh);
            set = (focus != null) ? repoModel.getFilteredRefs(focus) : Collections.emptySet();
            // Once the ref views have the new model, the focus is recomputed from their
            // selections.
            this.selection.setFocus(this.branchController.getSelectionState(), this.remoteController.getSelection(), this.stashController.getSelectedStashes(), this.workingCopyController.getSelection());
            this.graphController.resetState();
            this.graphController.applyModel(repoModel, nodeSelection, fullRefresh);
            this.updateToolbar();
            // Only a full refresh updates commit files, the directory view's branch ref and the
            // details. Window focus is requested only when the branch data's root directory equals
            // this repository's path.
            if (fullRefresh) {
                this.updateLog();
                RefSelector branchRef = repoModel.getBranchData();
                this.applyHostSelection(branchRef);
                if (branchRef != null && this.repository.getPath().equals(branchRef.getRootDirectory())) {
                    this.focusRequester.accept(this.repository);
                }
                this.updateDetails();
            }
            // View state is recorded again after the graph has applied the model; then pending
            // targets are cleared and the graph state is reset a second time.
            this.selection.updateUiState(this.graphController.getState(), this.branchController.getSelectionState(), this.remoteController.getSelection(), this.stashController.getSelectedStashes(), this.workingCopyController.getSelection());
            this.selection.clearTargets();
            this.graphController.resetState();
        } finally {
            this.busyDepth--;
        }
        if (this.visible) {
            this.applyTargetView();
            // Selection is restored only when one of the history, refs, stash or reflog controls
            // owns focus.
            if (this.isAnyDirty()) {
                this.restoreSelectionSet(set);
            }
            this.publishRefs(repoModel);
        }
    }

    /**
     * True when focus lies in any of the four ref-list controls; a null stash or reflog control is
     * skipped.
     */
    private boolean isAnyDirty() {
        Control stashesControl = stashController.getControl();
        Control reflogControl = workingCopyController.getControl();
        return WidgetUtils.isFocusOwnedBy(branchController.getControl()) ||
                WidgetUtils.isFocusOwnedBy(remoteController.getControl()) ||
                (stashesControl != null && WidgetUtils.isFocusOwnedBy(stashesControl)) ||
                (reflogControl != null && WidgetUtils.isFocusOwnedBy(reflogControl));
    }

    /**
     * Passes the graph's selected commits to the files updater, together with the repository info
     * and graph from its filter model; both are null when there is no model.
     */
    private void updateToolbar() {
        this.busyDepth++;
        try {
            CommitListState graphState = this.getCommitListState();
            RepositoryModel repoModel = graphState.getFilter();
            RepositoryInfo repo = repoModel != null ? repoModel.getRepoInfo() : null;
            CommitGraph graph = repoModel != null ? repoModel.getRepository() : null;
            this.toolbarBinder.updateSelection(graphState.getCommits(), repo, graph);
        } finally {
            this.busyDepth--;
        }
    }

    private void applyHostSelection(@Nullable RefSelector branchRef) {
        this.detailsController.setSelection(branchRef);
    }

    /**
     * The same file set goes to both the local commit panel and the compare view, under busyDepth
     * so their callbacks do not loop back.
     */
    private void updateDetails() {
        this.busyDepth++;
        try {
            FileSet files = this.fileListController.getState();
            this.statusController.setEntry(files);
            this.commitDetails.selectEntry(files);
        } finally {
            this.busyDepth--;
        }
    }

    private void updateLog() {
        this.busyDepth++;
        try {
            CommitFilesState filesState = this.logController.getState();
            this.reflogController.accept(filesState);
        } finally {
            this.busyDepth--;
        }
    }

    /**
     * Makes the stash view follow the shared ref selection without its own update callback
     * reacting.
     */
    private void refreshStashes() {
        this.busyDepth++;
        try {
            this.stashController.setSelectedStashes(this.selection.getSelections());
        } finally {
            this.busyDepth--;
        }
    }

    /**
     * Valid only outside programmatic updates, as asserted. Rebuilds the selections from the
     * current view states and clears pending targets.
     */
    private void setRefresh(boolean graphChanged) {
        Assertions.assertTrue(this.busyDepth == 0);
        this.selection.updateSelections(this.getCommitListState(), this.branchController.getSelectionState(), this.remoteController.getSelection(), this.stashController.getSelectedStashes(), graphChanged);
        this.selection.clearTargets();
    }

    /**
     * Recomputes focus from the ref views. A non-empty set equal to the refreshed focus's filtered
     * refs leaves the graph alone; an empty set, a null focus or any mismatch restores the graph
     * selection. For example, {A,B} against {A,B} returns, while {A} against {A,B} restores.
     */
    private void restoreSelectionSet(@NotNull Set set) {
        Assertions.assertTrue(this.busyDepth == 0);
        RepositoryModel repoModel = this.repoLoader.getModel();
        this.selection.updateFocus(this.branchController.getSelectionState(), this.remoteController.getSelection(), this.stashController.getSelectedStashes(), this.workingCopyController.getSelection());
        if (set.size() >= 1) {
            Focus focus = this.selection.getFocus();
            if (Objects.equals(set, (focus != null) ? repoModel.getFilteredRefs(focus) : null)) {
                return;
            }
        }
        this.graphController.restoreSelection();
    }

    /**
     * Switches only while visible, and only when the selection manager holds a target mode.
     */
    private void applyTargetView() {
        if (!this.visible) {
            return;
        }
        ViewSection target = this.selection.getTargetMode();
        if (target != null) {
            this.switchView(target, null);
        }
    }

    /**
     * A null view fails the assertion and is otherwise treated as no change. A real change sets
     * the layout's active view, restores the graph selection and shows the section for the kind,
     * where null means the default; with the same view, only a non-null kind is shown.
     */
    private void switchView(@Nullable ViewSection view, @Nullable ViewKind kind) {
        Assertions.assertTrue(view != null);
        if (view != null && view != this.currentView) {
            this.currentView = view;
            this.context.setActiveView(this.currentView);
            this.graphController.restoreSelection();
            this.showSection(kind);
            return;
        }
        if (kind != null) {
            this.showSection(kind);
        }
    }

    /**
     * History, refs, stashes and reflog all use the history handling; a value other than these and
     * the working tree throws.
     */
    private void showSection(@Nullable ViewKind kind) {
        if (this.currentView == ViewSection.wt) {
            this.showWorkingTreeSection(kind);
        } else if (this.currentView == ViewSection.history) {
            this.showHistorySection(kind);
        } else if (this.currentView == ViewSection.refs) {
            this.showHistorySection(kind);
        } else if (this.currentView == ViewSection.stashes) {
            this.showHistorySection(kind);
        } else {
            if (this.currentView != ViewSection.reflog) {
                throw new BugException();
            }
            this.showHistorySection(kind);
        }
    }

    /**
     * wtFiles enables file selection and refreshes or switches the file list, commit disables it
     * and refreshes the local commit history, and any other kind throws. With no kind, whichever
     * of the two is enabled is refreshed.
     */
    private void showWorkingTreeSection(@Nullable ViewKind kind) {
        Assertions.assertTrue(this.currentView == ViewSection.wt);
        if (kind != null) {
            if (kind == ViewKind.wtFiles) {
                this.selectionState.enable();
                this.fileListController.refreshOrSwitch();
            } else {
                if (kind != ViewKind.commit) {
                    throw new LocalizedException("unexpected " + kind);
                }
                this.selectionState.disable();
                this.statusController.refreshHistory();
            }
            return;
        }
        if (this.selectionState.isEnabled()) {
            this.fileListController.refreshTree();
        } else {
            this.statusController.refreshHistory();
        }
    }

    /**
     * graph focuses the graph table, graphFiles refreshes the commit files, and branches restores
     * the history scroll in the history section but shows the refs view in other sections. With no
     * kind, only the refs section acts, by showing the refs view.
     */
    private void showHistorySection(@Nullable ViewKind kind) {
        Assertions.assertTrue(kind == null || kind == ViewKind.graph || kind == ViewKind.graphFiles || kind == ViewKind.branches);
        if (kind != null) {
            if (kind == ViewKind.graph) {
                this.graphController.container.getGraphView().focusTable();
            } else if (kind == ViewKind.branches) {
                if (this.currentView == ViewSection.history) {
                    this.branchController.restoreScroll();
                } else {
                    this.remoteController.show();
                }
            } else if (kind == ViewKind.graphFiles) {
                this.logController.refresh();
            }
        } else if (this.currentView == ViewSection.refs) {
            this.remoteController.show();
        }
    }

    /**
     * Reads this.theme and this.viewState, which the constructor assigns before calling this
     * method.
     */
    @NotNull
    private RepositoryProblemReporter createDiffLoader(@NotNull DelegatingEnvironmentProvider environment, @NotNull AppContext appContext) {
        return new RepositoryProblemReporter(new ForwardingRepoListener(this), appContext.getRepositoryLocator(), environment, environment, appContext.getNotificationService(), this.theme, appContext.getSettingsStore(), appContext.getGlobalSettings(), appContext.getChangeRegistry(), appContext.getUsageStats(), appContext.getAppPaths(), appContext.getExecutor(), this.viewState.getShellScope());
    }
}
