/*
 * The working-tree window: it wires one set of services around a shared environment provider,
 * result sink and shell scope, builds the views, and keeps them in step with the repository
 * selection. The constructor creates only services that need no widgets. createContents builds the
 * views, the tree controller and the branchNode selection model. preOpen then builds
 * ActionBindings from those widgets and installs menus, toolbars, context actions and handlers.
 * createButtonBar, setUpShell, onShellReady and updateToolbar all read actionBindings, so they
 * depend on preOpen having run. Each selection change in branchNode updates the progress counts,
 * files tab, commit view, commit message state and title. onClosed unregisters the settings
 * listeners and disposes the views and queues.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;
import com.miratra.norterex.ProjectSettingsAdapter;

public final class WorkTreeFrame extends RepositoryFrame implements RepoLookup, GitExecutableProvider {

	/**
	 * Used by confirmClose to log each set of repositories opened.
	 */
	static final Logger2 LOG = Log.getLogger("norterex.wtFrame");

	/**
	 * Shared by all frames; each new frame takes the current value and increments it, so the first
	 * frame gets index 0.
	 */
	private static int instanceCount;

	/**
	 * Appears in toString and in the refresh manager's name, so frame 2 refreshes under
	 * "Refresh-2".
	 */
	private final int index = instanceCount++;

	private final RepositoryHistory history;
	private final MenuBarModel menuBuilder;
	private final ChangeRegistry settingsStore;
	private final ChangedKeysListener settingsListener;
	private final ChangedKeysListener modifyHistoryListener;
	/**
	 * Each call builds a fresh pair of the current toolbar model and a factory for the default
	 * configuration; updateToolbar binds only the first element.
	 */
	private final Supplier<Pair<ToolbarModel, Supplier<ToolbarModel>>> toolbarSupplier;
	private final HandlerRegistry handlerRegistry;
	private final ToolMenuBuilder toolMenuBuilder;
	private final RepositoryLocator repositoryLocator;

	/**
	 * Listeners are added in the constructor; createContents passes the notifier to RootManager
	 * and PresenterBinding.
	 */
	private final StateNotifier stateNotifier = new StateNotifier();

	private final TreeFactory treeFactory;
	final ProgressBase panel;
	final TaskQueue taskQueue;
	final AppContext appContext;
	private final NotificationService notificationService;
	private final Dispatcher dispatcher;
	final CloneProgressPanel progressPanel;
	final OutputPane outputPane;
	private final JournalPanel outgoingView;
	private final ChangesCompareView changesCompareView;
	private final DetailsPresenter branchPanel;
	final RepositoryRefreshManager refreshManager;
	final ContentPresenterFactory presenterFactory;
	final ActionContext2 actionEnvironment;
	final ProjectSettingsAdapter projectSettings;
	final LogViewModel commitView;
	final AiCommitMessageManager commitPresenter;
	final EdtExecutor resultSink;
	private final RefreshManager refreshScheduler;
	final DelegatingEnvironmentProvider environmentProvider;
	private final DefaultCacheProvider cacheProvider;
	private final IncomingMarkerManager incomingMarkers;
	private final LicensedReviewProvider reviewProvider;
	private final CompositeProvider compositeProvider;
	private final ProviderStatusItem statusItem;
	private final NetProvider netProvider;
	private final WorkTreeStateProvider stateProvider;
	private final ResultCache resultCache;
	/**
	 * The fields below the finals are assigned in createContents, createButtonBar or preOpen, so
	 * they are null while the constructor runs.
	 */
	private CloneLayoutPanel layoutPanel;
	TreeController treeController;
	private ActiveRepositoryFetcher backgroundFetcher;
	BranchNode3 branchNode;
	private RootManager contentLoader;
	private FilesTab filesTab;
	ActionBindings actionBindings;
	private ChangedKeysListener preferencesListener;
	private ChangedKeysListener hostingProvidersListener;
	PanelBuilder menuPanel;
	private PanelBuilder toolbarPanel;

	/**
	 * Every final field is assigned before initialize() is called last, so any callbacks it
	 * reaches can read them.
	 */
	public WorkTreeFrame(@NotNull AppContext appContext) {
		super(appContext, "project", ViewMode.wt);
		this.appContext = appContext;

		ShellScope shellScope = getShellScope();
		history = new RepositoryHistory(
				this,
				appContext,
				ViewMode.wt,
				appContext.getUiState().getConfirmationStore(),
				shellScope);

		final AppModel appModel = appContext.getAppModel();

		settingsStore = appModel.getSessionState();

		menuBuilder = appContext.getMenuRegistry().getHistory().getMenuBar();

		final GlobalSettings settings = appModel.getSettings();
		treeFactory = TreeFactory.create(appContext.getFlags());
		// The path cache starts from the saved view file filter; rebuildMenus copies it back, so
		// filter edits survive the window.
		treeFactory.getPathCache().copyFrom(appModel.getHooks().getViewFileFilter());

		notificationService = appContext.getNotifications();
		// Notification source for this window. createContents shows it in the notification view,
		// and onClosed disposes it.
		dispatcher = notificationService.createSource("wt");

		progressPanel = new CloneProgressPanel(getShell());
		panel = new WorkTreePanel(this, progressPanel);

		outputPane = new OutputPane(appContext.getUiState(), appContext.getDisplayContext());

		resultSink = new ComponentDispatcher(this, shellScope);

		environmentProvider = new DelegatingEnvironmentProvider(appContext, false, shellScope);

		cacheProvider = new DefaultCacheProvider(environmentProvider, appContext);

		reviewProvider = new LicensedReviewProvider(appContext.getLicense());
		// These five provider instances are combined with the review provider here and reused,
		// without it, in the incoming marker list below.
		GitHubProvider gitHub = new GitHubProvider(appContext);
		GitLabMergeRequestProvider gitLab = new GitLabMergeRequestProvider(appContext);
		BitbucketServerTaskFactory bitbucketServer = new BitbucketServerTaskFactory(appContext);
		BitbucketProjectRefreshFactory bitbucket = new BitbucketProjectRefreshFactory(appContext);
		AzureProvider azure = new AzureProvider(appContext);
		compositeProvider = new CompositeProvider(gitHub, gitLab, bitbucketServer, bitbucket, azure, reviewProvider);
		// Derives the commit net from the history snapshot of the repository matching the given item.
		// It yields null when no repository matches or it has no snapshot yet.
		netProvider = snapshot -> {
			SnapshotData data = getHistoryState(snapshot);
			return data != null ? data.getState() : null;
		};
		BranchRepoContext branchRepoContext = new BranchRepoContext(environmentProvider, resultSink, notificationService);
		resultCache = new ResultCache(this);
		// The last argument is called with a description string; it reads branchNode only when
		// called, so it relies on createContents having assigned it.
		branchPanel = DetailsPresenter.create(
				branchRepoContext,
				appContext,
				null,
				new BranchTreeBuilder(true, false, compositeProvider, new GitFlowBranchSettings(false, appContext.getPreferences())),
				compositeProvider,
				resultCache,
				s -> {
					ScopedRepo scopedRepo = branchNode.getScopedRepo();
					// With no scoped repository selected, no dialog is shown.
					if (scopedRepo == null) {
						return;
					}

					// The first argument keys the choice in the confirmation store; the
					// BackgroundJob bound to this frame and the scoped repository is passed as the
					// action to run.
					OptionDialog.show(
							"sgBranchesOpenPullRequestsInLog",
							"Open Log",
							"Do you want to review " + s + " in the Log?",
							"You can see a detailed list of " + s + " in the Log's Branches view and review changes in the Graph.",
							"Open",
							appContext.getUiState().getConfirmationStore(),
							shellScope,
							new BackgroundJob(this, appContext, scopedRepo));
				});

		// Tracks selection state on the progress panel for the refresh key only.
		SelectionStateTracker lc = new SelectionStateTracker(progressPanel, List.of(RepositoryRefreshManager.refreshKey));
		refreshManager = new RepositoryRefreshManager("Refresh-" + index, lc, environmentProvider, appContext.getExecutor(), appContext.getPreferencesContext(), appContext.getAppModel().getSettings().getActionSettings(), appContext.getHooks(), shellScope);

		// WorkTreeBusyListener receives this cursor layer, so task queue activity can change the
		// shell's cursor.
		CursorManager errorSink = new CursorManager("frame");
		errorSink.addControl(getShell());
		CursorRequest cursorRequest = errorSink.createLayer(3);
		// Runs on the inherited executor and reports to panel, which fills two parameters, and to
		// resultSink. isBusy reads this queue. It is added to the background task tracker here and
		// removed in onClosed.
		taskQueue = new TaskQueue(repositoryContext.getExecutor(), panel, panel, resultSink);
		taskQueue.addListener(new WorkTreeBusyListener(this, cursorRequest));
		appContext.getBackgroundTaskTracker().onAdded(taskQueue);

		this.projectSettings = new ProjectSettingsAdapter(appContext);

		CompareContext fileHandler = new CompareContext(appContext.getLogWindowOpener(), taskQueue, appContext.getGravatarCache(), appContext.getDisplayContext().getDefaultFileName(), appContext.getExecutor(), shellScope);
		changesCompareView = new ChangesCompareView(
				settings.getDefaultViewSettings().getSettings(),
				appContext.getCompareContext(),
				settings.getComparePreviewSettings(),
				appModel.getHooks().getTreeState(),
				appContext.getAppModel().getSettings().getTextComponentSettings().getFont(),
				appContext.getFileCacheOther(),
				environmentProvider,
				taskQueue,
				appContext.getUsageStats(),
				appContext.getDisplayContext(),
				shellScope,
				fileHandler,
				() -> filesTab.getFileTree().getActiveSide(),
				errorSink);

		stateProvider = new WorkTreeStateProvider(this, refreshManager, appContext);
		// Both listeners hear every repository state change that RootManager and PresenterBinding
		// publish through the notifier.
		stateNotifier.addListener(new RepositoryStateUpdater(appModel.getBackupScheduler()));
		stateNotifier.addListener(appContext.getBackgroundTaskTracker());
		// The path state loader serves as the refresh scheduler shared by the presenter factory
		// and RootManager.
		refreshScheduler = new PathStateLoader(this, refreshManager, appContext.getExecutor(), appContext.getFileMonitor(), appContext.getAppModel().getSettings().getActionSettings());
		this.presenterFactory = new ContentPresenterFactory(
				this,
				outputPane,
				resultSink,
				refreshManager,
				taskQueue,
				appContext,
				this,
				refreshScheduler,
				settings.getVcsRecords());

		// For each selected root, reports a repository-root entry with the EMPTY change type to
		// the refresh manager; branchNode is read when the trigger runs.
		ProjectEnvironment refreshTrigger = () -> {
			for (WorkTreeModel repository : (Set<WorkTreeModel>) branchNode.getSelectedRoots()) {
				refreshManager.onAdded(repository, Collections.singleton(new SubmoduleRef(FsPath.ROOT, ChangeType.EMPTY)));
			}
		};
		actionEnvironment = appContext.createActionEnvironment(this.presenterFactory, environmentProvider, refreshTrigger, cacheProvider, resultSink, shellScope);

		outgoingView = new JournalPanel(
				stateProvider,
				appContext.getDisplayContext(),
				this.presenterFactory,
				appContext.getAppModel().getSettings().getActionSettings(),
				projectSettings,
				appContext::getRepoSettingsFor,
				new ThemeColorProvider(getShell().getDisplay()),
				appContext.getChangeRegistry(),
				appContext.getPreferences(),
				errorSink,
				appContext.getGravatarCache(),
				shellScope);
		// Makes the outgoing view re-evaluate its context when the modify-history preference
		// changes; onClosed unregisters it.
		modifyHistoryListener = set -> outgoingView.contextChanged();
		settingsStore.register("settings.preferences.modifyHistory", modifyHistoryListener);

		CommitMessages commitMessageHistory = appContext.getCommitMessages();
		// Commit support uses the default change filter and the action settings for this frame.
		CommitSupport commitController = new CommitSupport(this.presenterFactory, settings.getActionSettings(), ChangeFilter2.defaultFilter);
		commitView = new LogViewModel(
				commitMessageHistory,
				environmentProvider,
				appContext.getChangeRegistry(),
				appContext.getUsageStats(),
				"action.commit.view.wt",
				appContext.getExecutor(),
				commitController,
				appContext.getUiState(),
				appContext.getGitSettings().getCommitOptions(),
				appContext,
				appContext,
				getShell(),
				errorSink,
				getShellScope());

		commitPresenter = new AiCommitMessageManager(
				new ChangeRegistryHolder(this),
				w -> {
					ChangeDetector.markChanged(w.getRootPath());
					WorkingCopyUtils.flush();
				},
				environmentProvider,
				appContext,
				this.presenterFactory,
				() -> commitView.isDisposed2(),
				actionEnvironment.getShellScope());

		// Raw list of the five hosting providers; the review provider is passed separately as part
		// of compositeProvider.
		List list = new ArrayList<>();
		list.add(gitHub);
		list.add(gitLab);
		list.add(bitbucketServer);
		list.add(bitbucket);
		list.add(azure);
		incomingMarkers = new IncomingMarkerManager(list, compositeProvider, appContext, branchPanel, environmentProvider, shellScope);
		// The null check covers calls made before createContents assigns branchNode.
		statusItem = new ProviderStatusItem(incomingMarkers, getShell(), () -> branchNode != null ? branchNode.getScopedRepo() : null);

		appContext.getUsageStats().recordInvocation("window.wt");

		handlerRegistry = new HandlerRegistry();
		// Window handlers are registered first, then the tools menu under the key "tools".
		registerWindows(handlerRegistry);

		toolMenuBuilder = new TaskFactory(this, appModel.getBackups());
		handlerRegistry.register("tools", toolMenuBuilder);

		// One listener serves three keys, registered in setUpShell. Each key is tested
		// independently, so a change set holding both accelerators and toolbar runs both updates.
		settingsListener = set -> {
			if (set.contains("settings.preferences.accelerators")) {
				updateAccelerators();
			}
			if (set.contains("settings.toolbar")) {
				updateToolbar();
			}
			if (set.contains("settings.preferences.tools")) {
				toolMenuBuilder.rebuild();
			}
		};

		repositoryLocator = appModel.getWorkspace();

		toolbarSupplier = () -> new Pair<>(
				appModel.getBookmarks().getDefaultFileName(),
				(Supplier<ToolbarModel>) () -> MainMenuFactory.buildToolbarConfig(false, false));

		initialize();
	}

	@Override
	public String toString() {
		return super.toString() + " (index=" + index + ")";
	}

	@Override
	protected Control createButtonBar(@NotNull final Shell shell) {
		toolbarPanel = PanelBuilder.ofShell(shell);
		toolbarPanel.onActionPerformed((Consumer<Action>) action -> appContext.getUsageStats().recordInvocation("toolbar.main.action." + action.getText()));
		actionBindings.getSettingsSupplier().setContent(toolbarPanel);
		return toolbarPanel.getControl();
	}

	/**
	 * Builds every view and the selection wiring. The order matters: treeController must exist
	 * before filesTab and branchNode, and branchNode before its listeners and the background
	 * fetcher. The returned control lays out the tab area and notifications in one row and
	 * progress below.
	 */
	@NotNull
	@Override
	protected Control createContents(@NotNull final Composite composite) {
		Composite control = new Composite(composite, 262144);
		FocusGroup focusGroup = new FocusGroup();
		UiState uiState = getAppModel().getHooks();
		layoutPanel = new CloneLayoutPanel(control, uiState.getProjectLayout());
		// The saved layout is restored before views are added; initTabs in setUpShell applies
		// it once the shell exists.
		layoutPanel.addPerspective(appContext.getOptionStore(), getShellScope());

		// Tabs are added under the ids "changes", "branches", "outgoing" and "output", and later
		// "directories", "files" and "message". The selection listener and createMessageView
		// compare focus ids against these strings.
		layoutPanel.addLayoutItem(changesCompareView.createFocusGroupPanel("changes", focusGroup));
		layoutPanel.addLayoutItem(branchPanel.createBranchesTab("branches", focusGroup));
		layoutPanel.addLayoutItem(outgoingView.createActionFor("outgoing", focusGroup));
		layoutPanel.addLayoutItem(outputPane.createPane("output", focusGroup));
		// Loads the content of selected roots; rebuildMenus stops it. environmentProvider and this
		// each fill two roles.
		contentLoader = new RootManager(
				stateNotifier,
				refreshScheduler,
				refreshManager,
				actionEnvironment,
				presenterFactory,
				environmentProvider,
				environmentProvider,
				this,
				notificationService,
				dispatcher,
				this,
				incomingMarkers,
				compositeProvider,
				resultCache,
				stateProvider,
				appContext,
				getShellScope());
		MutableRegistry treeStateStore = getAppModel().getBackupScheduler();
		// The first function supplies branch tracking details for scoped repositories and null for
		// any other element. The second colours a repository node's label with that repository's
		// colour.
		TreeDecorator decorator = new TreeDecorator(
				e -> {
					if (e instanceof ScopedRepo scopedRepo) {
						SnapshotData snapshot = SnapshotData.fromNode(scopedRepo);
						return snapshot != null ? snapshot.getDetails() : null;
					}
					return null;
				},
				treeStateStore,
				(e, v) -> ColorHelper.applyColor((StyledTextSink) v, ((RepoNode) e).getRepository().getColor()));
		treeController = new TreeController(decorator, treeFactory, getAppModel().getWorkspace(), contentLoader, treeStateStore, getAppModel().getSettings().getUiSettings());
		layoutPanel.addLayoutItem(createDirectoriesView(focusGroup));
		filesTab = new FilesTab(treeController, treeFactory, getAppModel(), appContext.getDisplayContext(), focusGroup, changesCompareView);
		layoutPanel.addLayoutItem(filesTab);
		// The tree is reset before the bookmark filter configuration is attached as its listener.
		treeController.reset();
		treeController.setListener(getAppModel().getBookmarks().getFilterConfiguration());
		// Compare view content follows the tree selection and the progress panel's operations.
		changesCompareView.setChangeList(treeController, progressPanel.getOperations());
		RefreshScheduler.install(treeController.getOwner(), treeStateStore, getAppModel().getWorkspace());
		PresenterBinding.attach(branchPanel, treeController, stateNotifier);
		layoutPanel.addLayoutItem(createMessageView(focusGroup));

		// branchNode becomes the single selection model that the tree, branches panel and outgoing
		// view share.
		branchNode = new BranchNode3(treeController, branchPanel, outgoingView, focusGroup, appContext.getUsageStats());
		branchNode.addListener(
				() -> {
					String s = focusGroup.getActiveSubId();
					// Only the focused tab reports a count. With "files" active and three selected
					// entries, this calls updateCounts(0, 3); with "directories" active it passes
					// the repository selection count and 0.
					progressPanel.updateCounts("directories".equals(s) ? branchNode.getRepositorySelection().getCount() : 0, "files".equals(s) ? branchNode.getSelectedEntries().size() : 0);

					ScopedRepo selectedNode = branchNode.getScopedRepo();

					filesTab.updateSelection(selectedNode, branchNode.getSelectedRoots());
					commitView.setState(branchNode.getDetails());

					// createRepoState yields null when no repository, model or index is available;
					// that null is passed on as the selection.
					commitPresenter.setSelection(createRepoState(branchNode));

					updateTitle(branchNode.getState().getPrimaryRef());
				});
		branchNode.addListener(getAppModel().getWorkspace());
		// The selection model is set and the outgoing view attached before bind().
		treeController.setSelectionModel(branchNode);
		outgoingView.attach(branchNode);
		branchNode.bind();

		commitView.setCommandRunner(branchNode);
		// A finished commit stops any running commit message generation.
		commitView.setAfterCommit(() -> commitPresenter.stop());
		preferencesListener = createStateListener(refreshManager, appContext, branchNode);
		// Must run on the SWT thread. Refreshes every visible root from its repository root entry,
		// so hosting-provider changes reach every open repository.
		hostingProvidersListener = set -> {
			DisplayManager.checkSwtThread();

			List<WorkTreeModel> roots = branchNode.getVisibleNodes();
			for (WorkTreeModel repository : roots) {
				refreshManager.refreshRepository(repository, Collections.singletonList(new SubmoduleRef(FsPath.ROOT, ChangeType.EMPTY)), false, true, false, null);
			}
		};
		appContext.getChangeRegistry().register("settings.preferences", preferencesListener);
		appContext.getChangeRegistry().register("settings.preferences.hostingProviders", hostingProvidersListener);

		// Cancelled in onClosed.
		backgroundFetcher = ActiveRepositoryFetcher.create(
				repositoryLocator,
				appContext.getHooks(),
				this,
				presenterFactory,
				appContext.getAppModel().getSettings().getActionSettings().getBackgroundFetchSettings(),
				appContext.getIdleTaskScheduler());

		final Control progressControl = progressPanel.createControl(control);
		// The tab area grabs the row and fills the column, the notification view sits bottom-right
		// in the same row, and progress goes on the next row.
		final GridBuilder layoutBuilder = GridBuilder.of(control);
		layoutBuilder.setUp();
		layoutBuilder.add(layoutPanel.getControl(), layoutBuilder.grabRow(), layoutBuilder.addFillColumn());
		layoutBuilder.addAligned(NotificationViewFactory.create(dispatcher, notificationService, control), layoutBuilder.sameRow(), 0, Alignment.END, Alignment.END);
		layoutBuilder.add(progressControl, layoutBuilder.nextRow(), 0);

		return control;
	}

	@Override
	protected void onShellReady(@NotNull final Shell shell) {
		// The menu bar is attached with the main registry and window handlers before accelerators
		// are applied to its actions.
		menuBuilder.attachToShell(actionBindings.getMainRegistry(), handlerRegistry, shell);
		updateAccelerators();
	}

	@Override
	protected void setUpShell(@NotNull Shell shell) {
		// With no repository yet, the title shows only the mode text. initTabs applies the layout
		// restored in createContents.
		super.setUpShell(shell);

		updateTitle(null);
		layoutPanel.initTabs();
		settingsStore.register("settings.preferences.textcomponents", changesCompareView);
		settingsStore.register("settings.preferences.fileTableBackground", treeController);
		// The toolbar filter always gains the configure-toolbar action.
		toolbarPanel.addHandler(filter -> filter.add(actionBindings.getMainRegistry().getAction(ActionIds.configureToolbar)));
		updateToolbar();
		settingsStore.register("settings.preferences.accelerators", settingsListener);
		settingsStore.register("settings.toolbar", settingsListener);
		settingsStore.register("settings.preferences.tools", settingsListener);
	}

	/**
	 * Runs after createContents and creates actionBindings, which every later menu, toolbar and
	 * handler step reads.
	 */
	@Override
	protected void preOpen(Shell shell) {
		final MainMenuFactory mv = appContext.getMenuRegistry().getHistory();
		// With no compare content this yields null; an INDEX_VS_HEAD compare maps to
		// HEAD_VS_INDEX, and any other type maps to INDEX_VS_WORKING_TREE.
		Supplier<DiffMode> diffModeSupplier = () -> {
			if (changesCompareView.hasContent()) {
				return changesCompareView.getCompareType() == CompareType.INDEX_VS_HEAD ? DiffMode.HEAD_VS_INDEX : DiffMode.INDEX_VS_WORKING_TREE;
			}

			return null;
		};

		ShowChangesAction4 compareContext = new ShowChangesAction4(
				projectSettings.getDiffService(),
				diffModeSupplier,
				getAppModel().getSettings().getActionSettings().getCompareSettings(),
				appContext.getDisplayContext().getDefaultFileName(),
				getShellScope(),
				presenterFactory,
				environmentProvider,
				appContext.getLogWindowOpener(),
				resultSink);
		// Built here because it needs widgets and controllers from createContents, such as
		// filesTab.getFileTree() and layoutPanel.
		actionBindings = new ActionBindings(
				actionEnvironment,
				appContext,
				this,
				branchNode,
				mv.getActions(),
				appContext,
				refreshManager,
				netProvider,
				outputPane,
				treeController,
				changesCompareView,
				projectSettings,
				compareContext,
				layoutPanel,
				toolbarSupplier,
				outgoingView,
				branchPanel,
				treeFactory.getPathCache(),
				reviewProvider,
				toolMenuBuilder,
				commitPresenter,
				filesTab.getFileTree(),
				appContext,
				appContext.repositoryStore());

		// The main registry feeds the repositories menu, the changes toolbar, the output pane and
		// the files tab; the peer, side and other registries feed the tree, branches panel and
		// outgoing view.
		final ActionRegistry actions = actionBindings.getMainRegistry();

		menuPanel.build(RepositoriesMenu.create(actions, history));

		changesCompareView.saveState(actions, mv.createChangesToolbarFiller(actions));
		outputPane.addToPanel(mv.getToolbar(), actions);
		filesTab.setPreferences(actions);
		// The provider status item is placed in the branches status bar before the panel applies
		// its own entries.
		branchPanel.layoutAfterAdding(statusBar -> {
			statusBar.add(statusItem);
			branchPanel.applyTo(statusBar);
		});

		// Refreshed after all views and menus are wired, so the first selection update reaches
		// them all.
		branchNode.refresh();

		ToolRegistry tools = getAppModel().getBackups();
		// The first handler uses the peer registry and the second uses the main registry, both
		// sharing the tool registry.
		treeController.setActionHandlers(
				new FileActionHandlerX(this, actionBindings.getPeerRegistry(), tools, false, branchNode, appContext.getRepositoryLocator(), getShellScope()),
				new FileActionHandlerY(this, actionBindings.getMainRegistry(), tools));

		ActionRegistry branchActions = actionBindings.getSideRegistry();
		// The working tree window keeps no logs, so the review provider finds no node cache for a
		// repository; its review states stay in the frame's result cache.
		PathRoutingProvider pullRequestActions = new PathRoutingProvider(new PullRequestReviewProvider(appContext, resultCache, repoPaths -> null, actionEnvironment, appContext), appContext);
		branchPanel.setRoot(new WorkTreeSelectionHandler(this, true, branchNode, tools, actionEnvironment, appContext.getCompareManager(), pullRequestActions), branchActions);
		// Raw supplier that reads the current branch node on each double click.
		Supplier selectionSupplier = () -> branchNode.getBranchNode(true);
		// A branches double click runs the first action if it is enabled and the fallback
		// otherwise; the modified variant tries an alternate before its fallback.
		branchPanel.runIfEnabled(ActionIds.branchesDoubleClick, ActionIds.branchesDoubleClickFallback, branchActions, selectionSupplier);
		branchPanel.runWithFallback(ActionIds.branchesModifiedDoubleClick, ActionIds.branchesModifiedDoubleClickAlternate, ActionIds.branchesModifiedDoubleClickFallback, branchActions, selectionSupplier);
		branchPanel.addItems(mv.getDefaultToolbarActions(branchActions));

		ActionRegistry outgoingActions = actionBindings.getOtherRegistry();
		outgoingView.addNode(mv.createLogContextMenu(outgoingActions));
		outgoingView.addMenuItems(mv.getAllActions(outgoingActions));
		outgoingView.populateMenu(outgoingActions);
		// Each repositories context action is taken from the peer registry, the same registry the
		// first tree action handler uses.
		for (ActionEvent actionId : (Set<ActionEvent>) MainMenuFactory.getRepositoriesContextActions()) {
			treeController.addContextAction(actionBindings.getPeerRegistry().getAction(actionId));
		}
		treeController.addDoubleClickHandler(this);

		FileActionHandler fileActionHandler = new FileActionHandler(branchNode, projectSettings.getConflictResolver(), projectSettings.getContentMerger(), compareContext, actionEnvironment, appContext.getGitSettings());
		// The file action handler is wrapped as an Action so the tree can run it as its filter.
		treeController.setFilter(new WorkTreeActionRunner(this, fileActionHandler));
	}

	@Override
	protected void onClosed() {
		rebuildMenus();

		actionBindings.reset();
		backgroundFetcher.cancel();

		settingsStore.unregister(settingsListener);
		settingsStore.unregister(treeController);
		settingsStore.unregister(changesCompareView);
		settingsStore.unregister(preferencesListener);
		settingsStore.unregister(hostingProvidersListener);
		settingsStore.unregister(modifyHistoryListener);
		incomingMarkers.clearCache();
		branchNode.removeListener(getAppModel().getWorkspace());
		rebuildMenus();

		treeController.dispose();

		taskQueue.dispose();
		// Balances the onAdded call made in the constructor.
		appContext.getBackgroundTaskTracker().onRemoved(taskQueue);

		cacheProvider.getCacheHolder().clearCache();
		changesCompareView.release();
		outputPane.detachClearListener();
		commitView.removeListener();
		outgoingView.dispose();
		dispatcher.dispose();
		progressPanel.stopPulse();
		super.onClosed();
	}

	@Override
	public WindowCloseState getWindowCloseState() {
		final LinkedHashSet entries = getSelection();
		return !entries.isEmpty() && isBusy()
				? WindowCloseState.RUNNING_COMMAND
				: WindowCloseState.OK;
	}

	@NotNull
	@Override
	protected WindowCloseState getCloseState() {
		/*
		 * Close action enablement.
		 */
		return getWindowCloseState();
	}

	@Override
	protected void closeOrHide(boolean forceClose) {
		closeWindow(hasWorkingChanges(treeController.getSelectedRepositories()),
				forceClose,
				getAppModel().getHooks().getConfirmationStore(),
				closeInit -> super.closeOrHide(closeInit));
	}

	@Override
	protected void rebuildMenus() {
		layoutPanel.refresh();
		final LinkedHashSet entries = getSelection();
		if (entries.isEmpty()) {
			return;
		}
		treeController.setSelection(entries);
		contentLoader.stop();
		treeFactory.getPathCache().copyTo(getAppModel().getHooks().getViewFileFilter());
		branchPanel.saveState();
		outputPane.reset();
	}

	@NotNull
	@Override
	public LinkedHashSet getSelection() {
		return treeController.getSelectedRoots();
	}

	@Override
	public void removeFromSelection(@NotNull Set fileNodes) {
		LinkedHashSet selectedRoots = getSelection();
		if (selectedRoots.equals(fileNodes)) {
			rebuildMenus();
		} else {
			treeController.setSelection(fileNodes);
		}
	}

	@Override
	public boolean isBusy() {
		return !taskQueue.isEmpty();
	}

	@Override
	public void confirmClose(@NotNull Set fileNodes, RepositoryListEntry activeRepository, boolean forceClose, boolean reset) {
		// Callers must pass at least one repository.
		Assertions.assertTrue(fileNodes.size() > 0);

		LOG.info("Open repositories: " + fileNodes + ", activeRepository=" + activeRepository);
		updateOpenRepositories(fileNodes, forceClose, reset);
	}

	@NotNull
	@Override
	public Pair2 getRepository() {
		// Pairs the first ref with the first container of the current selection state.
		RepositoryListSelection selection = branchNode.getState();
		return new Pair2(selection.getFirstRef(), selection.getFirstContainer());
	}

	@Override
	public boolean isCloseable() {
		// The window cannot close while branchNode is processing a command.
		return !branchNode.isProcessingCommand();
	}

	@NotNull
	@Override
	public List getEntries() {
		return treeController.getVisibleNodes();
	}

	@NotNull
	@Override
	public GitExecutable getGitExecutable() {
		return appContext.getClientEnvironment(false, getShellScope()).getGitExecutable();
	}

	public RepositoryHistory getRepositoryController() {
		return history;
	}

	@NotNull
	public CloneContext createNavigator() {
		return new RepositoryContext(this);
	}

	@Nullable
	private ToolActionMenuItem createToolMenuItem(@NotNull ExternalTool tool) {
		return RepositoryListItem.createRow(
				tool,
				branchNode,
				appContext.getCompareManager(),
				actionEnvironment.getCommandContext(),
				actionEnvironment.getShellScope());
	}

	/**
	 * Example with reset false: selection {A,B} and open {B,C}: retainAll leaves {B}, which is
	 * non-empty and differs from {B,C}, so the output resets; both are added, and no focus is set
	 * because the selection is not empty. Opening {C} into an empty selection focuses C and
	 * restores the branches state.
	 */
	private void updateOpenRepositories(@NotNull final Set openFileNodes, boolean forceClose, boolean reset) {
		final Set selection = getSelection();
		// When reset is set and everything requested is already selected, only focus moves.
		if (reset && selection.containsAll(openFileNodes)) {
			treeController.focus(openFileNodes);
			return;
		}

		// Records emptiness before retainAll changes the set, so restoreState runs only for a
		// window that started with no selection.
		boolean empty = selection.isEmpty();
		selection.retainAll(openFileNodes);
		if (selection.size() > 0 && !selection.equals(openFileNodes)) {
			outputPane.reset();
		}

		final Set addedRoots = treeController.addRoots(openFileNodes);
		treeController.refreshTree();
		if (selection.isEmpty() || reset) {
			// Focus is set only when exactly one node is opened into an empty or reset selection,
			// or in place of every node open before (these are closed, so none is left to show).
			if (openFileNodes.size() == 1) {
				treeController.focus(openFileNodes);
			}
		}

		if (empty) {
			branchPanel.restoreState();
		}
		// Requested repositories whose directory is missing are offered for removal only when
		// forceClose is set.
		if (forceClose && addedRoots.size() > 0) {
			RepositoryFrame.confirmRemoveMissing(addedRoots, getAppModel().getWorkspace(), this);
		}
	}

	private void updateTitle(@Nullable RepositoryListEntry activeRepository) {
		// Must run on the SWT thread. A repository titled "app" gives "app - " followed by the
		// mode and project text, then the instance info.
		DisplayManager.checkSwtThread();

		final StringBuilder title = new StringBuilder();
		if (activeRepository != null) {
			title.append(getTitle(activeRepository));
			title.append(" - ");
		}
		appendTitle(title, ViewMode.wt, appContext.getGlobalSettings().getProjectSettings());
		TitleDecorator.append(appContext.getInstanceInfo(), title);
		setTitle(title.toString());
	}

	private void updateToolbar() {
		// Visibility is updated before the current toolbar model is bound to the toolbar panel
		// with the main registry.
		actionBindings.getSettingsSupplier().updateVisibility();
		Pair<ToolbarModel, Supplier<ToolbarModel>> pair = toolbarSupplier.get();
		pair.first.bindItems(toolbarPanel, actionBindings.getMainRegistry());
	}

	private void updateAccelerators() {
		// Each action from the bindings is visited by the registry's dispatcher so key bindings
		// follow the accelerator preferences.
		final ActionVisitor visitor = repositoryContext.getActionRegistry().getDispatcher();
		for (Action action : (Collection<Action>) actionBindings.getAllKeys()) {
			visitor.visit(action);
		}
	}

	private FocusGroupPanel createDirectoriesView(FocusGroup focus) {
		return new SelectionTab(this, "directories", "Repositories", focus);
	}

	private FocusGroupPanel createMessageView(FocusGroup focus) {
		final HistoryTab view = new HistoryTab(this, "message", Labels.commitMessage(), focus);
		// Amend mode is on exactly while the "message" tab is focused; createRepoState reads it to
		// decide which entries count as amendable.
		focus.addListener(() -> commitView.setAmend("message".equals(focus.getActiveSubId())));
		return view;
	}

	@NotNull
	private AppModel getAppModel() {
		return appContext.getAppModel();
	}

	@Nullable
	private SnapshotData getHistoryState(@NotNull RepoPaths item) {
		final Pair data = RepoLookup.findMatch(item, this);
		return data == null ? null : ((WorkTreeModel)data.first).getCached((ScopedRepo)data.second);
	}

	@Nullable
	private RepoState createRepoState(BranchNode3 node) {
		ScopedRepo scoped = node.getScopedRepo();
		if (scoped == null) {
			return null;
		}

		WorkTreeModel model = scoped.getRepo();
		if (model == null) {
			return null;
		}

		RepoIndex repoIndex = model.getResult(scoped.getLocation());
		if (repoIndex == null) {
			return null;
		}

		final Set submodules = new HashSet();
		final Set changed = new HashSet();
		final Set amendable = new HashSet();

		boolean amend = commitView.isAmend();
		model.visit2(
				scoped.getLocation(),
				(root,
						stagedChanges,
						unstagedChanges,
						otherRoot) -> {
					// Entries are tested in order, so an entry lands in at most one set. With
					// amend on, a single ADDED entry goes to amendable and enables commit. With
					// amend off, the same entry counts only if IndexStatus.isChanged holds for
					// ADDED.
					for (DetailedEntry entry : (Collection<DetailedEntry>) stagedChanges) {
						FsPath path = entry.getPath2();
						IndexStatus status = entry.getKeyRef();
						// Only submodule entries carry a working tree status of their own.
						if (entry.getStatus() != null) {
							submodules.add(path);
						} else if (status == IndexStatus.ADDED && amend) {
							amendable.add(path);
						} else if (IndexStatus.isChanged(status)) {
							changed.add(path);
						}
					}

					return true;
				},
				NestingLevel.ROOT);

		// Commit is enabled by any submodule or changed path; amendable paths count only in amend
		// mode.
		boolean commitEnabled = submodules.size() > 0
				|| changed.size() > 0
				|| amend && amendable.size() > 0;

		CommitFilter filter = new CommitFilter(
				scoped,
				repoIndex,
				changed,
				submodules,
				amendable,
				amend,
				commitEnabled);
		// The commit net comes from netProvider, so it is null when the repository has no snapshot
		// yet.
		return new RepoState(scoped, filter, netProvider.getCommitNet(scoped));
	}

	private static ChangedKeysListener createStateListener(RepositoryRefreshManager refreshManager, AppContext appContext, BranchNode3 node) {
		// Builds the preferences listener from the git settings, the selection node and the
		// refresh manager.
		GitSettings gitSettings = appContext.getGitSettings();

		return new RepositoryStateListener(gitSettings, node, refreshManager);
	}

	/**
	 * Returns true at the first repository whose branch exists, tracks an existing remote branch,
	 * is pushable and has an ahead count of 0. Repositories without a branch or snapshot are
	 * skipped.
	 */
	private static boolean hasWorkingChanges(@NotNull Set selectedNodes) {
		for (ScopedRepo scopedRepo : (Set<ScopedRepo>)selectedNodes) {
			final CommitRef3 branch = scopedRepo.getHead();
			// A head whose ref does not resolve in the ref database is skipped like a missing
			// head.
			if (branch == null || scopedRepo.getRefDatabase().lookupValue(branch) == null) {
				continue;
			}

			final SnapshotData snapshot = SnapshotData.fromNode(scopedRepo);
			if (snapshot == null) {
				continue;
			}

			final BranchTracking tracking = snapshot.getDetails();
			// Every condition must hold; tracking details with a remote that does not resolve do
			// not match.
			if (tracking != null
					&& tracking.getRemote() != null
					&& scopedRepo.getRefDatabase().lookupValue(tracking.getRemote()) != null
					&& tracking.isPushable()
					&& tracking.getAhead() == 0) {
				return true;
			}
		}

		return false;
	}
}
