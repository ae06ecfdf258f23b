package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.ProjectSettingsAdapter;

/**
 * The Log window: the commit graph of one repository at a time, with its branches, the details,
 * files and changes of the selected commits, and the command output around it. Every opened
 * repository gets a model in repositoryCache; the active model is the one the graph shows.
 *
 * @see LogFileFrame the same window for a single file or directory
 */
public final class LogPanel extends RepositoryFrame implements RootProvider, LogModelCallback, GitExecutableProvider {

	static final Logger2 LOG = Log.getLogger("norterex.logFrame");

	/**
	 * Status text shown while the working tree of the active log is scanned.
	 */
	static final String scanningMessage = UiStrings.ellipsize("Scanning working tree");

	final AppContext appContext;
	private final FocusGroup focusGroup = new FocusGroup();
	private final WorkingTreeIndexState indexState;
	private final GitFlowBranchSettings branchOptions;
	private final LogRootSettingsProvider rootSettingsProvider;
	final CloneProgressPanel progressPanel;
	private final ProgressBase progressBase;
	private final CursorManager cursorManager;
	private final ComponentDispatcher resultSink;
	final DelegatingEnvironmentProvider environmentProvider;
	private final TaskQueue taskQueue;
	private final OutputPane outputPane;
	private final RefreshOperation refreshOperation;
	final ActionContext2 commandExecutor;
	private final NotificationService notificationService;
	private final Dispatcher dispatcher;
	final RepositoryModelRegistry repositoryCache;
	final GraphController graphController;
	private final WorkingTreeRefresher workingTreeRefresher;
	private final AnchorTracker anchorTracker;
	private final CommentsDetailPanel branchesPanel;
	final ChangedFilesPanel diffPanel;
	private final DetailsPanelController detailsView;
	final LogChangedFilesUpdater selectionHandler;
	private final ChangesPanel changesPanel;
	private final LogRepositoryTree repositoryTree;
	private final CommentsController commentsController;
	/**
	 * The pull requests and review comments of the repositories: the graph's and Branches view's source and the branch menus' hosting items.
	 */
	private final PathRoutingProvider comments;
	private final StatLog statLog = new StatLog();

	/**
	 * The repositories opened in this window, in the order they were opened.
	 */
	private final LinkedHashSet repositories = new LinkedHashSet();
	@Nullable
	private RepositoryListEntry activeRepository;
	private LogPerspectivePanel layoutPanel;
	/**
	 * Set in createContents; null before the window's contents exist.
	 */
	LogWindowSelection commandRunner;
	private PanelBuilder toolbarPanel;
	/**
	 * Gives the actions their keys after Keyboard Shortcuts changed them, rebuilds the toolbar
	 * after Configure Toolbar changed its items and the Tools menu after Preferences changed the tools.
	 */
	private final ChangedKeysListener settingsListener = keys -> {
		if (keys.contains("settings.preferences.accelerators")) {
			this.actions.updateAccelerators();
		}
		if (keys.contains("settings.log.toolbar")) {
			refreshToolbar();
		}
		if (keys.contains("settings.preferences.tools")) {
			this.toolMenu.rebuild();
		}
	};
	/**
	 * The window's menu, toolbar, graph and find actions; set in preOpen.
	 */
	private LogActions actions;
	private ToolMenuBuilder toolMenu;

	/**
	 * Builds models and views; the widgets follow in createContents, which initialize() at the end
	 * runs, so every final field must be set before that call.
	 */
	public LogPanel(@NotNull AppContext appContext) {
		super(appContext, "log", ViewMode.log);
		this.appContext = appContext;
		ShellScope shellScope = getShellScope();

		indexState = new WorkingTreeIndexState(appContext.getPreferences(), true);
		branchOptions = new GitFlowBranchSettings(true, appContext.getPreferences());
		rootSettingsProvider = root -> appContext.getRepoSettingsFor(root).getMergeSettings().getSettings();

		progressPanel = new CloneProgressPanel(getShell());
		progressBase = new ProgressBase(progressPanel) {
			@Override
			public boolean isDisposed() {
				return LogPanel.this.isDisposed();
			}

			// As the working tree window's (WorkTreePanel): a finished task's progress bar is hidden again.
			@Override
			public void done() {
				super.done();
				progressPanel.restartPulse();
			}
		};
		cursorManager = new CursorManager("frame");
		// Busy cursor layer for this shell; the task queue below drives it and the command state.
		cursorManager.addControl(getShell());
		CursorRequest cursorRequest = cursorManager.createLayer(3);

		resultSink = new ComponentDispatcher(this, shellScope);
		environmentProvider = new DelegatingEnvironmentProvider(appContext, false, shellScope);
		taskQueue = new TaskQueue(appContext.getExecutor(), progressBase, progressBase, resultSink);
		taskQueue.addListener(new BusyStateListener(cursorRequest));
		// Registered with the global task runner here and unregistered in onClosed.
		appContext.getBackgroundTaskTracker().onAdded(taskQueue);

		outputPane = new OutputPane(appContext.getUiState(), appContext.getDisplayContext());
		refreshOperation = new RefreshOperation(taskQueue, appContext, resultSink, outputPane, new LogRefreshSource());
		// Commands reload the logs of the repositories they ran in.
		ProjectEnvironment refreshTrigger = () -> reloadModels(getOpenModels());
		commandExecutor = appContext.createActionEnvironment(refreshOperation, environmentProvider, refreshTrigger, new DefaultCacheProvider(environmentProvider, appContext), resultSink, shellScope);

		notificationService = appContext.getNotifications();
		dispatcher = notificationService.createSource("log");
		RootScheduler rootScheduler = new RootScheduler(refreshOperation, appContext.getRepositoryLocator(), environmentProvider, environmentProvider, appContext.getIdleTaskScheduler(), notificationService, dispatcher, this, commandExecutor, appContext.getSettingsStore(), appContext.getGlobalSettings(), appContext.getChangeRegistry(), appContext.getUsageStats(), appContext.getAppPaths(), appContext.getExecutor(), shellScope);
		// The hosting refresh of a log model reports its progress to this window.
		RefreshContext refreshContext = () -> progressBase;
		repositoryCache = new RepositoryModelRegistry(indexState, refreshContext, appContext.getIdleTaskScheduler(), this, rootScheduler, taskQueue);
		// Each repository the tree opens holds this window's model of its log, loaded once it is activated.
		repositoryTree = new LogRepositoryTree(appContext.getRepositoryLocator(), new TreeNodeRegistry() {
			@NotNull
			@Override
			public Object resolveNode(@NotNull Path root, @Nullable Object current) {
				ModelRegistry model = repositoryCache.findModel(root);
				if (model == null) {
					model = new ModelRegistry(ModelId.of(new FilePath(root)), rootSettingsProvider);
					repositoryCache.registerModel(model);
				}
				return model;
			}

			@Override
			public void register(@NotNull Object value) {
			}

			@Override
			public void update(@NotNull Object value) {
			}

			@Override
			public void unregister(@NotNull Object value) {
			}
		}, appContext.getAppModel().getBackupScheduler());
		repositoryCache.setTreeListener(repositoryTree);

		ThemeColorProvider colorProvider = new ThemeColorProvider(getShell().getDisplay());
		// The full log has no entry kind; GraphController then adds its extra filter section.
		// The hosting providers keep their pull request state in this window's models; the routing provider
		// accepts the graph's repositories, lists the pull requests in the Branches view and offers their actions.
		AbstractPullRequestProvider[] providers = {new GitHubHost(appContext, repositoryCache, commandExecutor, appContext), new GitLabProvider(appContext, repositoryCache, commandExecutor, appContext),
				new BitbucketServerProvider(appContext, repositoryCache, commandExecutor, appContext), new BitbucketProvider(appContext, repositoryCache, commandExecutor, appContext),
				new AzureDevOpsService(appContext, repositoryCache, commandExecutor, appContext)};
		comments = new PathRoutingProvider(new PullRequestReviewProvider(appContext, repositoryCache, repositoryCache::getNodeCacheFor, commandExecutor, appContext), appContext, providers);
		graphController = new GraphController(repositoryCache, null, appContext, comments, RowDecorator.DEFAULT, repositoryCache, environmentProvider, resultSink, repositoryCache, cursorManager, indexState, null, createRenameModeResolver(), statLog, colorProvider, null, taskQueue, shellScope);
		workingTreeRefresher = new WorkingTreeRefresher(this, appContext);
		RefLogPanelModel graphView = graphController.getGraphView();
		LogGraphPresenter refStore = graphController.getGraphPresenter();
		anchorTracker = AnchorTracker.create(true, refStore, comments, appContext.getGraphSettings(), rootSettingsProvider, true, branchOptions);
		FilterDelegate pendingQueue = new FilterDelegate();
		CommentsBinding.install(pendingQueue, anchorTracker);
		// The frame argument of FileLogColorProvider is not read; branch colours follow the graph's style.
		branchesPanel = CommentsDetailPanel.create(appContext.create(resultSink), appContext, pendingQueue, new BranchTreeBuilder(true, false, comments, branchOptions), comments, new FileLogColorProvider(null, graphView), repositoryCache);
		// The selected repository's pull requests are loaded from its hosting provider, which the refresher runs.
		PullRequestRefresher pullRequests = new PullRequestRefresher(List.of(providers), appContext, refStore, comments, environmentProvider, true, shellScope);
		for (AbstractPullRequestProvider provider : providers) {
			provider.setMode(pullRequests);
		}
		graphController.attach(branchesPanel, pullRequests, anchorTracker);

		diffPanel = new ChangedFilesPanel(repositoryCache, appContext.getUiState(), true, RowDecorator.DEFAULT, appContext.getFlags(), appContext.getTreeStateFactory(), appContext.getReviewSettings());
		detailsView = new DetailsPanelController(true, null, new CommitUrlProvider(appContext), appContext.getGravatarCache(), this, appContext.getRepositoryTarget(), commandExecutor, appContext, cursorManager, new LogRangeSelectionHandler(this));
		selectionHandler = new LogChangedFilesUpdater(diffPanel, detailsView, repositoryCache, repositoryCache, appContext.getRepositoryTarget(), this, resultSink, appContext.getExecutor());
		diffPanel.setRefresher(selectionHandler);
		commentsController = new CommentsController(appContext.getEditorPair().getSecond().getColumnState("log.comments"), comments, appContext.getGlobalSettings(), refStore, graphView, diffPanel, appContext.getExecutor(), shellScope);
		changesPanel = new ChangesPanel(repositoryCache, appContext.getOutputSettings(), diffPanel, environmentProvider, new DocumentFactory(8000), appContext.getCompareContext(), null, appContext.getDisplayContext(), ThemeUtils.getColorTheme(getShell().getDisplay()), taskQueue, shellScope, appContext.getGlobalSettings().getTextComponentSettings().getFont(), appContext.getUsageStats(), appContext.getPreferences(), new CompareContext(appContext.getLogWindowOpener(), taskQueue, appContext.getGravatarCache(), appContext.getDisplayContext().getDefaultFileName(), appContext.getExecutor(), shellScope), true, cursorManager);

		commentsController.setListener(changesPanel);
		appContext.getUsageStats().recordInvocation("window.log");
		initialize();
	}

	@Override
	public String toString() {
		return super.toString() + " (repositories=" + repositories.size() + ")";
	}

	@NotNull
	@Override
	protected Control createContents(@NotNull Composite composite) {
		Composite control = WidgetFactory.createPanel(composite);
		layoutPanel = new LogPerspectivePanel(control, appContext.getUiState().getDefaultFileName(), appContext.getUsageStats());
		layoutPanel.addLayoutItem(branchesPanel.createBranchesTab("branches", focusGroup));
		layoutPanel.addLayoutItem(graphController.createTab(focusGroup));
		layoutPanel.addLayoutItem(detailsView.createDetailsTab(focusGroup, layoutPanel));
		layoutPanel.addLayoutItem(diffPanel.createFilesView(focusGroup, appContext.getDisplayContext()));
		layoutPanel.addLayoutItem(changesPanel.createFocusGroupPanel("changes", focusGroup));
		layoutPanel.addLayoutItem(outputPane.createPane("output", focusGroup));
		layoutPanel.addLayoutItem(repositoryTree.createTab(focusGroup));
		layoutPanel.addLayoutItem(commentsController.createPanel(focusGroup));
		layoutPanel.addLayoutItem(statLog.createView("debug-log", focusGroup));
		// The repository selected in the repositories view is the one the graph shows.
		repositoryTree.getTreeView().addPendingRunnable(() -> {
			RepoNode node = repositoryTree.getFocusedNode();
			if (node != null && repositories.contains(node.getRepository()) && node.getRepository() != activeRepository) {
				activateRepository(node.getRepository());
			}
		});

		RefLogPanelModel graphView = graphController.getGraphView();
		commandRunner = new LogWindowSelection(this, repositoryCache, focusGroup, graphView, branchesPanel, commentsController, changesPanel, diffPanel, appContext.getGraphSettings(), repositoryTree, appContext.getUsageStats());
		detailsView.setFilter(graphView);
		// The selected commit fills the details, the files and the changes; several are listed.
		graphView.addRowSelectionListener(() -> {
			List nodes = graphView.listSelectedCommits();
			if (nodes.size() == 1) {
				CommitNode commit = (CommitNode) nodes.getFirst();
				FileLocation location = commit.getLabelSource() != null ? FileLocation.WORKSPACE : FileLocation.of((Sha1Digest) commit.getId());
				selectionHandler.showSelection(new NodePair(location, null), nodes, GraphParent.kindsOf(CommitNode.childrenOf(commit)), false, false);
			} else if (nodes.size() == 2 && ((CommitNode) nodes.get(0)).getCommitId() != null && ((CommitNode) nodes.get(1)).getCommitId() != null) {
				// Two commits show the diff between them, ordered as CommitFilesUpdater orders them.
				CommitNode first = (CommitNode) nodes.get(0);
				CommitNode second = (CommitNode) nodes.get(1);
				Pair pair = CommitSelection3.orderPair(first, new CommitHolder(first.getCommitId()), second, new CommitHolder(second.getCommitId()));
				selectionHandler.showSelection(new NodePair((FileLocation) pair.first, (CommitHolder) pair.second), nodes, List.of(), false, false);
			} else {
				selectionHandler.showSelection(null, nodes, List.of(), false, false);
			}
		});
		changesPanel.install(commandRunner, progressPanel.getOperations(), cursorManager);
		branchesPanel.restoreState();
		// The status bar follows the commit count of the selection.
		commandRunner.addListener(() -> progressPanel.updateCounts(0, commandRunner.countCommits()));

		GridBuilder layout = GridBuilder.forComposite(control);
		layout.addFillColumn();
		layout.add(layoutPanel.getControl(), layout.grabRow(), 0);
		layout.addAligned(NotificationViewFactory.create(dispatcher, notificationService, control), layout.sameRow(), 0, Alignment.END, Alignment.END);
		layout.add(progressPanel.createControl(control), layout.nextRow(), 0);
		return control;
	}

	@Override
	protected void preOpen(Shell shell) {
		ProjectSettingsAdapter projectSettings = new ProjectSettingsAdapter(appContext);
		ShowChangesAction4 showChanges = new ShowChangesAction4(projectSettings.getDiffService(), diffPanel.getIconSupplier(), appContext.getGitSettings().getCompareSettings(), appContext.getDisplayContext().getDefaultFileName(), getShellScope(), refreshOperation, environmentProvider, appContext.getChangeHandler(), resultSink);
		Supplier toolbarSupplier = () -> new Pair(appContext.getAppModel().getBookmarks().getLogMainLayout(), (Supplier<ToolbarModel>) () -> MainMenuFactory.buildToolbarConfig(true, false));
		actions = new LogActions(repositoryCache, this, commandRunner, graphController, appContext, commandExecutor, anchorTracker, layoutPanel, toolbarSupplier, comments, showChanges, projectSettings);
		// External tools take the log's selection as it is when the menu is rebuilt.
		toolMenu = new ToolMenuBuilder(appContext.tools()) {
			@Nullable
			@Override
			protected Action createItem(@NotNull ExternalTool tool) {
				return RepositoryListItem.createRow(tool, commandRunner, appContext.getCompareManager(), commandExecutor.getCommandContext(), commandExecutor.getShellScope());
			}

			@Override
			protected void configureItem(@NotNull Action action) {
				action.dispose();
			}
		};
		commandRunner.addListener(toolMenu::rebuild);
		RepositoryHistory history = new RepositoryHistory(this, appContext, ViewMode.log, appContext.getUiState().getConfirmationStore(), getShellScope());
		actions.addFindObject(history, toolMenu);
		actions.addRepositoryActions(this, history, repositoryTree);
		actions.addWorkingTreeToggle(indexState);
		actions.updateAccelerators();
		actions.installActions();
		actions.addChangesPane(changesPanel, diffPanel);
		// The Changes view's toolbar: unified, side-by-side, compact, ignore whitespace, the change navigation and its options.
		changesPanel.bindAllActions(actions.getActionRegistry(), appContext.getMenuRegistry().getStatus().getActions(), getShellScope());
		changesPanel.saveState(actions.getActionMap(), appContext.getMenuRegistry().getStatus().createHandler(actions.getActionMap()));
		actions.addOutputPane(outputPane);
		graphController.getGraphView().setContextMenu(actions.createContextMenu(actions.getActionMap(), branchesPanel));
		// The Branches view's context menu, with the pull requests' actions.
		branchesPanel.setRoot(actions.createBranchMenu(commandRunner, commandExecutor), actions.getBranchItems());
		// Its items' keys act on its selected refs, as the working tree window's Branches view's.
		branchesPanel.addItems(appContext.getMenuRegistry().getHistory().getDefaultToolbarActions(actions.getBranchItems()));
		diffPanel.initContextMenus(actions.getActionRegistry(), appContext.tools(), commandExecutor, commandRunner, projectSettings.getConflictResolver(), projectSettings.getContentMerger(), showChanges, null);
	}

	@Override
	protected Control createButtonBar(@NotNull Shell shell) {
		toolbarPanel = PanelBuilder.ofShell(shell);
		actions.getToolbarItems().setContent(toolbarPanel);
		return toolbarPanel.getControl();
	}

	@Override
	protected void onShellReady(@NotNull Shell shell) {
		appContext.getMenuRegistry().getStatus().runTool(actions.getActionMap(), toolMenu, this);
	}

	@Override
	protected void setUpShell(@NotNull Shell shell) {
		super.setUpShell(shell);
		updateTitle();
		refreshToolbar();
		appContext.getChangeRegistry().register("settings.preferences.accelerators", settingsListener);
		appContext.getChangeRegistry().register("settings.log.toolbar", settingsListener);
		appContext.getChangeRegistry().register("settings.preferences.tools", settingsListener);
		// Needs the shell, so the saved perspective is shown only now.
		layoutPanel.initTabs();
		// Commits dropped on the graph are moved or squashed; the graph tab's control exists once
		// the perspective is shown.
		CommitGraphController graphTable = graphController.getGraphView().getGraphView();
		MoveSquashCommitAction moveAction = new MoveSquashCommitAction(null, BranchActionSet.HISTORY_TAB, appContext.getGitSettings(), GitFlowState.BRANCH_FILTER);
		DropMenuBuilder menuBuilder = new DropMenuBuilder(graphTable.getControl(), appContext, ModeProvider::ensureClean);
		graphTable.setRefFilterListener(new RollbackSelectionHandler(this, appContext, moveAction, menuBuilder, false, ModeProvider::ensureClean));
	}

	@Override
	protected void onClosed() {
		appContext.getChangeRegistry().unregister(settingsListener);
		actions.dispose();
		rebuildMenus();
		for (Object model : repositoryCache.getModels()) {
			repositoryCache.unregisterModel((ModelRegistry) model);
		}
		workingTreeRefresher.flush();
		anchorTracker.saveCache();
		outputPane.reset();
		repositoryTree.dispose();
		taskQueue.dispose();
		appContext.getBackgroundTaskTracker().onRemoved(taskQueue);
		dispatcher.dispose();
		// The superclass close runs last, after all frame-owned resources are released.
		super.onClosed();
	}

	/**
	 * The toolbar shows the log toolbar's items, shown or hidden as Log > Show Toolbar left it.
	 */
	private void refreshToolbar() {
		actions.getToolbarItems().updateVisibility();
		appContext.getAppModel().getBookmarks().getLogMainLayout().bindItems(toolbarPanel, actions.getActionMap());
	}

	/**
	 * Saves the perspective layout and the branch view state.
	 */
	@Override
	protected void rebuildMenus() {
		layoutPanel.refresh();
		branchesPanel.saveState();
	}

	@NotNull
	@Override
	protected WindowCloseState getCloseState() {
		return getWindowCloseState();
	}

	@Override
	public WindowCloseState getWindowCloseState() {
		// A close while a command or a log load is running has to be confirmed.
		return !repositories.isEmpty() && isBusy() ? WindowCloseState.RUNNING_COMMAND : WindowCloseState.OK;
	}

	@NotNull
	@Override
	public LinkedHashSet getSelection() {
		return new LinkedHashSet(repositories);
	}

	@Override
	public void removeFromSelection(@NotNull Set removedRepos) {
		for (Object repository : removedRepos) {
			if (!repositories.remove(repository)) {
				continue;
			}

			ModelRegistry model = repositoryCache.findModel(((RepositoryListEntry) repository).getAbsolutePath());
			if (model != null) {
				repositoryCache.unregisterModel(model);
			}
			if (repository == activeRepository) {
				activeRepository = null;
			}
		}
		repositoryTree.setOpenRepositories(repositories);
		// no closed repository stays selected in the Repositories view, whose selection the repository actions run on; as in confirmClose,
		// the window shows the selected row's repository, so the shown one's row is selected
		repositoryTree.resetSelection();
		if (activeRepository == null && !repositories.isEmpty()) {
			activateRepository((RepositoryListEntry) repositories.iterator().next());
		}
		if (activeRepository != null) {
			repositoryTree.selectRepositories(Collections.singleton(activeRepository));
		}
		updateTitle();
	}

	@Override
	public boolean isBusy() {
		return !taskQueue.isEmpty();
	}

	/**
	 * Opens the given repositories in this window; the selected one, or else the first, is shown.
	 */
	@Override
	public void confirmClose(@NotNull Set selectedRepos, @Nullable RepositoryListEntry selectedRepo, boolean hasPendingCommits, boolean exitWhenLast) {
		// Callers must pass at least one repository.
		Assertions.assertTrue(selectedRepos.size() > 0);
		LOG.info("Open repositories: " + selectedRepos + ", activeRepository=" + selectedRepo);

		boolean empty = repositories.isEmpty();
		Set added = new LinkedHashSet();
		for (Object repository : selectedRepos) {
			if (repositories.add(repository)) {
				added.add(repository);
			}
		}
		added.retainAll(repositoryTree.setOpenRepositories(repositories));
		RepositoryListEntry toActivate = selectedRepo != null ? selectedRepo : (RepositoryListEntry) selectedRepos.iterator().next();
		// As WorkTreeFrame.updateOpenRepositories does: one repository opened into an empty window or on a reset is selected in the
		// Repositories view, whose selection the repository actions run on; otherwise the view keeps its row. The window shows the selected row's repository.
		RepoNode node = repositoryTree.getFocusedNode();
		if (empty || exitWhenLast) {
			activateRepository(toActivate);
			if (selectedRepos.size() == 1) {
				repositoryTree.selectRepositories(selectedRepos);
			}
		} else if (node != null && repositories.contains(node.getRepository())) {
			activateRepository(node.getRepository());
		}
		if (hasPendingCommits && added.size() > 0) {
			RepositoryFrame.confirmRemoveMissing(added, appContext.getRepositoryLocator(), this);
		}
	}

	@NotNull
	@Override
	public Pair2 getRepository() {
		// The repository and the group selected in the Repositories view, where an added or cloned repository is placed.
		RepositoryListSelection selection = commandRunner.getState();
		return new Pair2(selection.getFirstRef(), selection.getFirstContainer());
	}

	@Override
	public boolean isCloseable() {
		return commandRunner == null || !commandRunner.isProcessingCommand();
	}

	@NotNull
	@Override
	public List getEntries() {
		return new ArrayList(repositories);
	}

	@NotNull
	@Override
	public GitExecutable getGitExecutable() {
		return appContext.getClientEnvironment(false, getShellScope()).getGitExecutable();
	}

	/**
	 * The repository of the active log, or null while none is loaded.
	 */
	@Nullable
	@Override
	public RepositoryInfo getRoot() {
		LogModel model = repositoryCache.getActiveRepoModel();
		return model != null ? model.getRoots() : null;
	}

	/**
	 * The host for a clone or init whose repository is opened in this window afterwards.
	 */
	@NotNull
	public CloneContext createCloneContext() {
		return new LogCloneContext();
	}

	/**
	 * Opens the log of the given repository, selecting what resolved and filter name.
	 */
	public void initialize(@NotNull ModelId id, @NotNull ResolvedLog resolved, @NotNull LogRootSelection filter) {
		DisplayManager.checkSwtThread();
		ModelRegistry model = repositoryCache.findModel(id.getPath());
		if (model == null) {
			model = new ModelRegistry(id, rootSettingsProvider);
			repositoryCache.registerModel(model);
		}
		RepositoryListEntry repository = appContext.getRepositoryLocator().getOrAddRepository(id.getPath(), null);
		boolean empty = repositories.isEmpty();
		repositories.add(repository);
		activeRepository = repository;
		repositoryTree.setOpenRepositories(repositories);
		// as in confirmClose, the one repository opened into an empty window is selected in the Repositories view
		if (empty) {
			repositoryTree.selectRepositories(Collections.singleton(repository));
		}
		loadModel(model, id, resolved, filter);
	}

	/**
	 * Like initialize, for a window that already shows the repository: its log is built again.
	 */
	public void reinitialize(@NotNull ModelId id, @NotNull ResolvedLog resolved, @NotNull LogRootSelection filter) {
		ModelRegistry model = repositoryCache.findModel(id.getPath());
		if (model != null) {
			model.removeMatching(id);
		}
		initialize(id, resolved, filter);
	}

	/**
	 * Whether this window has a log model for the given id.
	 */
	public boolean displays(@NotNull ModelId id) {
		ModelRegistry model = repositoryCache.findModel(id.getPath());
		return model != null && model.ownsId(id);
	}

	/**
	 * Clears every view when the active log goes away.
	 */
	public void resetViews() {
		DisplayManager.checkSwtThread();
		anchorTracker.clearRepository();
		graphController.reloadGraph();
		detailsView.onRefresh();
		updateTitle();
	}

	/**
	 * Runs when a LogInitTask finishes: the built model becomes the shown one, or the failure is
	 * reported.
	 */
	@Override
	public void setModel(@NotNull ModelRegistry modelRegistry, @NotNull ModelId id, @Nullable LogModel model, @Nullable Revelation revelation, @Nullable RepositoryInfo repository, @Nullable GitException exception) {
		if (isDisposed()) {
			return;
		}
		if (exception != null) {
			CommandErrors.showError(exception, false, getShellScope());
			return;
		}
		if (model == null) {
			// The repository could not be opened; its model is dropped again.
			LOG.warn("Could not open " + id + (repository != null ? " (" + repository + ")" : ""));
			repositoryCache.unregisterModel(modelRegistry);
			return;
		}

		modelRegistry.activate(model);
		// Only the shown repository's model replaces the graph; another one reloaded meanwhile (Refresh reloads every open model) waits until it is shown
		if (activeRepository == null || repositoryCache.findModel(activeRepository.getAbsolutePath()) != modelRegistry) {
			return;
		}
		repositoryCache.activateModel(modelRegistry);
		anchorTracker.setRepository(model.getGraph(), model.getRootSetManager());
		graphController.getGraphPresenter().reloadGraphFull();
		if (revelation != null) {
			// Revealing is deferred so the table first takes the refreshed refs.
			DisplayManager.asyncExec(() -> graphController.getRevealHandler().onRevealed(revelation), this);
		}
		updateTitle();
	}

	private void activateRepository(@NotNull RepositoryListEntry repository) {
		activeRepository = repository;
		ModelRegistry model = repositoryCache.findModel(repository.getAbsolutePath());
		if (model == null || model.getCurrentHolder() == null) {
			initialize(ModelId.of(new FilePath(repository.getAbsolutePath())), ResolvedLog.EMPTY, LogRootSelection.EMPTY);
		} else if (repositoryCache.activateModel(model)) {
			// an open repository shown again: the graph is rebuilt from its model, as setModel does after loading it
			LogModel log = model.getCurrentHolder();
			anchorTracker.setRepository(log.getGraph(), log.getRootSetManager());
			graphController.getGraphPresenter().reloadGraphFull();
		}
		updateTitle();
	}

	private void loadModel(@NotNull ModelRegistry model, @NotNull ModelId id, @NotNull ResolvedLog resolved, @NotNull LogRootSelection filter) {
		LogGraphPresenter refStore = graphController.getGraphPresenter();
		NetUpdater netUpdater = appContext.getDistributedReviewSession().createNetUpdater(appContext.getUsageStats(), getShellScope());
		taskQueue.submit(new LogInitTask(model, id, resolved, filter, environmentProvider, appContext.getGraphSettings(), null, comments,
				logModel -> (input, cancelled) -> {
					// Each graph build scans the working tree into the model, which the working tree row and the Files view show.
					RefSelector scanned = logModel.holder.getModel();
					if (input != null) {
						logModel.holder.updateModel(scanned, logModel.refreshModel(input.getRepository(), input.getRefs(), List.of(new SubmoduleRef(FsPath.ROOT, ChangeType.RECURSIVE)), scanned, cancelled));
					}
					return new SettingsLogUpdateResult(logModel.holder, indexState);
				}, branchOptions, rootSettingsProvider.getLogRootSettings(id.getSource()), indexState,
				appContext.getGitSettings(), refStore, netUpdater, StatLogger.NO_OP, workingTreeRefresher, FileEventListener.NO_OP,
				new LogUpdateExtra() {}, this));
	}

	private void reloadModels(@NotNull List models) {
		for (Object model : models) {
			ModelRegistry registry = (ModelRegistry) model;
			LogModel shown = registry.getCurrentHolder();
			if (shown != null) {
				// the rebuilt log reads the branches to show from the settings, so the shown ones are saved first
				shown.updateGraph(rootSettingsProvider);
			}
			loadModel(registry, registry.getCurrent(), ResolvedLog.EMPTY, LogRootSelection.EMPTY);
		}
	}

	@NotNull
	private List getOpenModels() {
		return repositoryCache.getModels();
	}

	@NotNull
	private Function createRenameModeResolver() {
		// Copies are detected where the repository sets diff.renames to copies.
		return (Function<GraphSource, RenameFollowMode>) graphSource -> {
			Config config = graphSource.getRepository().getCredentials();
			return config != null && "copies".equals(config.getValue("diff", null, "renames"))
					? RenameFollowMode.COPIES
					: RenameFollowMode.RENAMES;
		};
	}

	private void updateTitle() {
		DisplayManager.checkSwtThread();
		StringBuilder title = new StringBuilder();
		if (activeRepository != null) {
			// "<repository> - <app title>", or just the app title while no repository is open.
			title.append(getTitle(activeRepository));
			title.append(" - ");
		}
		appendTitle(title, ViewMode.log, appContext.getGlobalSettings().getProjectSettings());
		setTitle(title.toString());
	}

	/**
	 * Marks the window as processing a command while the task queue runs, with the busy cursor.
	 * Runs on the SWT thread only.
	 */
	private final class BusyStateListener implements TaskQueueListener {
		private final CursorRequest cursorRequest;

		BusyStateListener(CursorRequest cursorRequest) {
			this.cursorRequest = cursorRequest;
		}

		@Override
		public void start() {
			DisplayManager.checkSwtThread();
			if (isDisposed()) {
				return;
			}
			// commandRunner exists once the contents are built.
			if (commandRunner != null) {
				commandRunner.setProcessing(true);
			}
			progressPanel.setBusyText("Please wait");
			cursorRequest.setActive(true);
		}

		@Override
		public void finish() {
			DisplayManager.checkSwtThread();
			progressPanel.setBusyText(null);
			if (isDisposed()) {
				return;
			}
			if (commandRunner != null) {
				commandRunner.setProcessing(false);
			}
			cursorRequest.setActive(false);
		}
	}

	/**
	 * Refreshes after a command: the graph selection is the refresh root, and changed repositories
	 * get their logs built again.
	 */
	private final class LogRefreshSource implements RefreshJobFactory {
		@Override
		public RefNameSet getRoot() {
			return CommitGraphController.refNamesOf(graphController.getGraphView().getGraphView());
		}

		@Override
		public RefreshJob createJob(Set paths) {
			return new RefreshJob() {
				@Override
				public boolean isMonitorActive() {
					return !repositories.isEmpty();
				}

				@Nullable
				@Override
				public EdtTask refresh(MultiMap changes, @Nullable HostingQuery events) {
					List changed = new ArrayList();
					for (Object path : changes.keys()) {
						ModelRegistry model = repositoryCache.findModel((Path) path);
						if (model != null && !changed.contains(model)) {
							changed.add(model);
						}
					}
					return changed.isEmpty() ? null : handler -> reloadModels(changed);
				}
			};
		}
	}

	/**
	 * Clone and init host: operations run on this window's queue and the new repository is opened
	 * here.
	 */
	private final class LogCloneContext implements CloneContext {
		@NotNull
		@Override
		public ShellScope getProgressMonitor() {
			return getShellScope();
		}

		@NotNull
		@Override
		public ClientContext getClientEnvironment(boolean interactive) {
			return appContext.getClientEnvironment(interactive, getShellScope());
		}

		@NotNull
		@Override
		public AppPaths getUiContext() {
			return appContext.getAppPaths();
		}

		@Nullable
		@Override
		public CommandResult findItem(OperationSource operation) {
			return outputPane.showOutput(operation);
		}

		@NotNull
		@Override
		public RepositoryClientFactory getRepository() {
			return environmentProvider;
		}

		@Override
		public void addChangeListener(@NotNull CommandOperation operation) {
			refreshOperation.setTemplate(operation);
		}

		@Override
		public void removeChangeListener(@NotNull RepositoryListEntry repository) {
			// A repository gone from the locator meanwhile is not opened.
			if (!appContext.getRepositoryLocator().getRepositories().contains(repository)) {
				LOG.warn("Repository does not exist any more - ignoring it " + repository);
				return;
			}
			confirmClose(Collections.singleton(repository), repository, false, false);
		}

		@Override
		public EdtExecutor getEdtExecutor() {
			return resultSink;
		}

		@NotNull
		@Override
		public PathRefreshCallback getRefreshCallback() {
			return path -> {
				ModelRegistry model = repositoryCache.findModel(path);
				if (model != null) {
					reloadModels(Collections.singletonList(model));
				}
			};
		}
	}
}
