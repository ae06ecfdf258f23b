package norterex;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;
import com.miratra.norterex.ProjectSettingsAdapter;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of a Log window, of a repository or of a file: the commit actions on the graph selection, the graph's own
 * coloring and sort actions, copy, layout and toolbar actions, and the menus built from them. All
 * are held in one registry, decorated with the log window's shortcuts.
 */
final class LogActions {
	@NotNull
	private final ActionRegistryImpl registry = new ActionRegistryImpl();
	/**
	 * The Repositories view's own items, kept out of the window's registry as the working tree window keeps them in its
	 * peer registry, so that their keys (Delete, F2) act in the view only.
	 */
	@NotNull
	private final ActionRegistryImpl repositoryItems = new ActionRegistryImpl(this.registry);
	/**
	 * The Branches view's own items over the window's registry, as the working tree window's side registry: they act on
	 * the view's selected refs, while the toolbar's and the menus' Push, Pull... and Git-Flow items act on the current branch.
	 */
	@NotNull
	private final ActionRegistryImpl branchItems = new ActionRegistryImpl(this.registry);
	@NotNull
	private final ActionDecorator decorator;
	@NotNull
	private final LogWindowSelection selection;
	@NotNull
	private final GraphController graph;
	@NotNull
	private final AppContext context;
	@NotNull
	private final ActionContext2 actionContext;
	@NotNull
	private final ProjectSettingsAdapter projectSettings;
	@Nullable
	private final ReviewCallbacks hostingItems;
	@NotNull
	private final CollapsibleSection toolbarItems;

	LogActions(@NotNull CopyableContext logSource, @NotNull BaseWindow window, @NotNull LogWindowSelection selection,
			@NotNull GraphController graph, @NotNull AppContext context, @NotNull ActionContext2 actionContext,
			@NotNull AnchorTracker anchorTracker, @NotNull DockPerspectives layout, @NotNull Supplier toolbarSupplier,
			@Nullable ReviewCallbacks hostingItems, @NotNull ShowChangesAction4 showChanges,
			@NotNull ProjectSettingsAdapter projectSettings) {
		this.selection = selection;
		this.graph = graph;
		this.context = context;
		this.actionContext = actionContext;
		this.projectSettings = projectSettings;
		this.hostingItems = hostingItems;
		final MainMenus menus = context.getMenuRegistry().getStatus();
		this.decorator = menus.getActions();
		final ShellScope shellScope = actionContext.getShellScope();

		register(BaseWindow.FILE_CLOSE, window.getCloseAction());
		register(ActionIds.showChanges, new LogShowChangesAction(logSource, selection, actionContext.getCommandContext(), actionContext.getClientFactory(),
				projectSettings.getDiffService(), showChanges, context.getDisplayContext().getDefaultFileName(), context.getLogWindowOpener(), shellScope,
				actionContext.getEdtExecutor()));
		register(ActionIds.compareWithWorkingTree, new CompareWithWorkingTreeAction(selection, actionContext.getCommandContext(), actionContext.getClientFactory(),
				projectSettings.getDiffService(), context.getDisplayContext().getDefaultFileName(), actionContext.getEdtExecutor(), shellScope));
		register(ActionIds.log, new OpenFileLogAction(selection, context.getLogWindowOpener(), actionContext, actionContext.getCommandContext(),
				actionContext.getEdtExecutor()));
		register(ActionIds.checkout, new LogCheckoutAction(new CheckoutController(actionContext, context, context.repositoryStore()),
				graph.getRevealHandler(), selection));
		register(ActionIds.rollbackTo, new RollbackToCommitAction(selection, actionContext, context));
		register(ActionIds.cherryPick, new LogCherryPickAction(selection, actionContext, context));
		register(ActionIds.branchAdd, new AddBranchOrTagAction(selection, actionContext, context, false));
		register(ActionIds.branchAddTag, new AddBranchOrTagAction(selection, actionContext, context, true));
		register(ActionIds.bisectStart, new BisectStartAction(selection, actionContext));
		register(ActionIds.bisectGood, RootAction.createHidden(selection, actionContext));
		register(ActionIds.bisectBad, RootAction.createVisible(selection, actionContext));

		final LogGraphPresenter refStore = graph.getGraphPresenter();
		final RevelationListener revealer = graph.getRevealHandler();
		register(ActionIds.revealCommit, CompareCommitAction.createReveal(logSource, selection, refStore, revealer, anchorTracker, context.getOptionStore(), shellScope));
		register(ActionIds.revealCommitWithHead, CompareCommitAction.createCompareWithHead(logSource, selection, refStore, revealer, anchorTracker, context.getOptionStore(), shellScope));
		register(ActionIds.revealCommitExtend, CompareCommitAction.createCompareWithSelected(logSource, selection, refStore, revealer, anchorTracker, context.getOptionStore(), shellScope));

		register(ActionIds.copyCommitId, new CopyCommitIdAction(selection));
		register(ActionIds.copyRelativePath, new CopyEntryRelativePathAction(selection));
		register(ActionIds.copyName, new CopyEntryNameAction(selection));
		if (hostingItems != null) {
			// The branch menu's Create Pull Request, for a branch that tracks a branch of the hosted repository.
			register(ActionIds.reviewPullRequestCreate, new CreateReviewAction(hostingItems, selection));
			// The Repository menu's Add Comment, on the selected commit of a pull request.
			register(ActionIds.reviewCommentCreate, new CreateReviewCommentAction((CommentService) hostingItems, selection));
		}

		register(ActionIds.windowMaximizeRestore, layout.createMaximizeToggle());
		register(ActionIds.windowHideView, layout.createHideFocusedViewAction());
		if (layout instanceof LogPanelLayout fileLayout) {
			register(ActionIds.windowLayoutReset, fileLayout.createLayoutTask());
		} else if (layout instanceof LogPerspectivePanel perspectives) {
			// The repository log's perspectives and its views that the file log does not have.
			register(ActionIds.windowLayoutReset, perspectives.createActivateAction());
			register(ActionIds.windowLayoutSetMain, perspectives.createToggleAction("main"));
			register(ActionIds.windowLayoutSetReview, perspectives.createToggleAction("review"));
			register(ActionIds.windowDirectories, layout.createShowNamedViewAction("repositories"));
			register(ActionIds.windowCommit, layout.createShowNamedViewAction("details"));
			register(ActionIds.windowComments, layout.createShowNamedViewAction("comments"));
			register(ActionIds.windowDebugLog, layout.createShowNamedViewAction("debug-log"));
		}
		register(ActionIds.windowBranches, layout.createShowNamedViewAction("branches"));
		register(ActionIds.windowGraph, layout.createShowNamedViewAction("graph"));
		register(ActionIds.windowFiles, layout.createShowNamedViewAction("files"));
		register(ActionIds.windowChanges, layout.createShowNamedViewAction("changes"));
		register(ActionIds.windowOutput, layout.createShowNamedViewAction("output"));
		// Log > Refresh reloads the window's logs as its commands do afterwards.
		register(ActionIds.refresh, LambdaAction.create("Refresh", actionContext.getProjectEnvironment()::refresh));

		// The toolbar model is the first element of the supplier's pair.
		this.toolbarItems = new CollapsibleSection(() -> (ToolbarModel) ((Pair) toolbarSupplier.get()).first);
		register(ActionIds.viewToolBar, this.toolbarItems);
		// When the dialog closes, the session announces the changed log toolbar, so the log windows
		// rebuild their toolbars.
		final AppModel appModel = context.getAppModel();
		register(ActionIds.configureToolbar, new ConfigureToolbarAction(toolbarSupplier, this.registry, menus.getActions(), "log",
				context.getUiState().getBounds(), shellScope, () -> appModel.getSessionState().notifyChanged("settings.log.toolbar", "settings.log.toolbar")));

		// The items of the menu bar that MainMenus builds for the log windows, as the working tree window's ActionBindings
		// registers them: the repository actions wrapped for the log selection (RepoTreeNode), and the log selection's own
		// ones.
		if (!Platform2.isMacOs()) {
			register(ActionIds.exit, new QuitAction(context.getFrameManager()));
			register(ActionIds.preferences, new GitPreferencesAction(context.getPreferencesContext(), shellScope));
		}
		register(ActionIds.open, BranchChangeAction.create(selection, actionContext, context, projectSettings.getContentMerger()));
		register(ActionIds.newWindow, context.getWindowActions().newWindowAction());
		final Action standardWindow = CheckoutRevisionAction.createIfSupported(context.repositoryStore(), selection, context.getStatusCache());
		if (standardWindow != null) {
			register(ActionIds.newStandardWindow, standardWindow);
		}
		register(ActionIds.windowWorkingTree, new ShowWorkingTreeWindowAction(selection, context.repositoryStore()));
		// Remote menu
		final RepoTreeNode fetchItem = new RepoTreeNode(new PullAction(actionContext, context, appModel.getRemoteSettings(), projectSettings.getPreferencesStore(), true), selection);
		final RepoTreeNode fetchAllItem = new RepoTreeNode(new PullAction(actionContext, context, appModel.getRemoteSettings(), projectSettings.getPreferencesStore(), false), selection);
		final RepoTreeNode fetchMoreItem = new RepoTreeNode(new FetchRemoteAction(actionContext, context), selection);
		register(ActionIds.remoteFetch, fetchItem);
		register(ActionIds.remoteFetchAll, fetchAllItem);
		register(ActionIds.remoteFetchMore, fetchMoreItem);
		register(ActionIds.fetch, new RepoTreeNode(new PullCommand(fetchItem, fetchAllItem, fetchMoreItem, actionContext, context, appModel.getRemoteSettings(),
				projectSettings.getPreferencesStore(), appModel.getLicense().getType()), selection));
		final RepoTreeNode pushToItem = new RepoTreeNode(new PushToRemoteHandler(projectSettings, actionContext, context), selection);
		final RepoTreeNode gerritPushItem = new RepoTreeNode(new GerritPushHandler(actionContext, context), selection);
		register(ActionIds.push, new RepoTreeNode(new PushAction(pushToItem, gerritPushItem, projectSettings, actionContext, context), selection));
		register(ActionIds.pushTo, pushToItem);
		if (MainMenuFactory.pushToGerritEnabled) {
			register(ActionIds.pushToGerrit, gerritPushItem);
		}
		register(ActionIds.sync, new RepoTreeNode(new SyncRepositoriesAction(projectSettings, actionContext, context, appModel.getRemoteSettings(), context.getChangeRegistry(), new ChangeNotifier()), selection));
		register(ActionIds.remoteAdd, new RepoTreeNode(new ConfigureRemoteAction(actionContext, context, context.getSettingsStore()), selection));
		register(ActionIds.remoteRename, new RepoTreeNode(new RenameRemoteAction(actionContext, context), selection));
		register(ActionIds.remoteDelete, new RepoTreeNode(new RemoteDeleteAction(actionContext, context), selection));
		register(ActionIds.remoteProperties, new RepoTreeNode(new EditRemoteAction(actionContext, context, appModel.getWorkspace()), selection));
		register(ActionIds.setDepth, new RepoTreeNode(new SetDepthHandler(actionContext, context), selection));
		register(ActionIds.remoteCopyUrl, new RepoTreeNode(new CopyRemoteUrlAction(actionContext, context), selection));
		register(ActionIds.submoduleRegister, new RepoTreeNode(new SubmoduleAddHandler(actionContext, context, projectSettings, context.getSubtreeSettings()), selection));
		register(ActionIds.submoduleDeactivate, new RepoTreeNode(new DeactivateSubmoduleAction(actionContext, context), selection));
		register(ActionIds.submoduleDeinit, new RepoTreeNode(new SubmoduleDeinitAction(actionContext, context), selection));
		register(ActionIds.submoduleInit, new RepoTreeNode(new RepositorySubmoduleInitAction(actionContext, context, menus.getLabels()), selection));
		register(ActionIds.submoduleReset, new RepoTreeNode(new SubmoduleReset(actionContext, context), selection));
		register(ActionIds.submoduleSync, new RepoTreeNode(new SubmoduleSyncAction(actionContext, context), selection));
		register(ActionIds.submoduleUnregister, new RepoTreeNode(new SubmoduleUnregisterAction(actionContext, context), selection));
		// Local menu
		final WorkTreeCommitAction commitOperation = new WorkTreeCommitAction(showChanges, actionContext, context, context.getCommitMessages(), null, window.getShell());
		register(ActionIds.commit, new RepoTreeNode(commitOperation, selection));
		register(ActionIds.stage, new RepoTreeNode(new RepositoryStageAction(actionContext, context), selection));
		register(ActionIds.unstage, new RepoTreeNode(new RepositoryUnstageAction(actionContext, context), selection));
		register(ActionIds.discard, new RepoTreeNode(new DiscardCommand(showChanges, menus.getLabels(), actionContext, context), selection));
		register(ActionIds.clean, new RepoTreeNode(new CleanAction(actionContext, context), selection));
		register(ActionIds.undoLastCommit, new RepoTreeNode(new RepositoryUndoLastCommitAction(actionContext, context), selection));
		final StashSelectionAction stashSelection = new StashSelectionAction(actionContext, context);
		register(ActionIds.stashSave, new RepoTreeNode(new StashMenuAction(stashSelection, context.getGlobalStashSettings(), actionContext, context, selection), selection));
		register(ActionIds.stashSaveSelection, new RepoTreeNode(stashSelection, selection));
		register(ActionIds.stashApply, new LogStashApplyAction(selection, actionContext, context));
		register(ActionIds.stashRename, new LogStashRenameAction(selection, actionContext, context));
		register(ActionIds.stashDrop, new LogStashDropAction(selection, actionContext, context));
		register(ActionIds.localGc, new RepoTreeNode(new GarbageCollectHandler(actionContext, context), selection));
		// the working tree's file items, on the files of the Files view's working tree or index row
		register(ActionIds.ignore, new RepoTreeNode(new IgnoreCommand(actionContext, context), selection));
		register(ActionIds.rename, new RepoTreeNode(new RenameAction(actionContext, context), selection));
		register(ActionIds.remove, new RepoTreeNode(new RemoveAction(actionContext, context), selection));
		register(ActionIds.assumeUnchangedToggle, new RepoTreeNode(new AssumeUnchangedAction(actionContext, context), selection));
		register(ActionIds.skipWorkTree, new RepoTreeNode(new SkipWorktreeAction(actionContext, context), selection));
		register(ActionIds.fixCaseChange, new RepoTreeNode(new FixCaseChangeAction(actionContext, context), selection));
		register(ActionIds.resolveOurs, new RepoTreeNode(ConflictResolveAction2.createOurs(true, actionContext, context), selection));
		register(ActionIds.resolveTheirs, new RepoTreeNode(ConflictResolveAction2.createTheirs(true, actionContext, context), selection));
		register(ActionIds.resolveRecreateConflict, new RepoTreeNode(ConflictResolveAction2.createUnequal(actionContext, context), selection));
		register(ActionIds.lfsInstall, new RepoTreeNode(new LfsInstallAction(actionContext, context), selection));
		register(ActionIds.lfsPrune, new RepoTreeNode(new LfsPruneAction(actionContext, context), selection));
		register(ActionIds.lfsTrack, new RepoTreeNode(new LfsTrackMenuAction(actionContext, context), selection));
		register(ActionIds.lfsLock, new RepoTreeNode(new LfsLockAction(actionContext, context, false), selection));
		register(ActionIds.lfsUnlock, new RepoTreeNode(new LfsLockAction(actionContext, context, true), selection));
		// Branch menu
		register(ActionIds.merge, new LogMergeAction(new MergeActions(actionContext, context, null), selection, actionContext, context));
		register(ActionIds.rebaseHeadTo, new RepoTreeNode(new RebaseHeadToAction(actionContext, context), selection));
		register(ActionIds.rebaseInteractive, new LogInteractiveRebaseAction(selection, actionContext, context));
		register(ActionIds.modifyCommit, new LogModifyCommitAction(selection, actionContext, context));
		register(ActionIds.splitCommit, new SplitCommitLogAction(selection, actionContext, context));
		register(ActionIds.branchContinue, new RepoTreeNode(new RebaseContinueAction(false, commitOperation, actionContext, context), selection));
		register(ActionIds.branchAbort, new RepoTreeNode(new AbortOperationAction(menus.getLabels(), actionContext, context), selection));
		register(ActionIds.rebaseStep, new RepoTreeNode(new RebaseContinueAction(true, commitOperation, actionContext, context), selection));
		register(ActionIds.rebaseSkip, new RepoTreeNode(RebaseSkipConfirmAction.create(actionContext, context), selection));
		register(ActionIds.fastForward, new LogFastForwardAction(new MergeActions(actionContext, context, null), selection));
		register(ActionIds.branchRename, new RepoTreeNode(new RenameBranchNodeAction(actionContext, context), selection));
		register(ActionIds.branchSetTracking, new RepoTreeNode(new SetTrackingAction(actionContext, context), selection));
		register(ActionIds.branchResetTracking, new RepoTreeNode(new StopTrackingAction(actionContext, context), selection));
		// Reset of a ref in the Branches view, else of the graph's commit
		register(ActionIds.reset, new FirstEnabledAction(new RepoTreeNode(new ResetToCommitAction(false, actionContext, context), selection), new ApplyCommitAction(false, selection, actionContext, context)));
		register(ActionIds.resetAdvanced, new FirstEnabledAction(new RepoTreeNode(new ResetToCommitAction(true, actionContext, context), selection), new ApplyCommitAction(true, selection, actionContext, context)));
		register(ActionIds.revert, new LogRevertAction(selection, actionContext, context));
		register(ActionIds.subtreeAdd, new RepoTreeNode(new SubtreeAddAction(actionContext, context, context.getSubtreeSettings()), selection));
		register(ActionIds.subtreeMerge, new RepoTreeNode(new SubtreeMergeOperation(actionContext, context), selection));
		register(ActionIds.subtreeSplit, new RepoTreeNode(new SubtreeSplitAction(actionContext, context), selection));
		register(ActionIds.subtreePush, new RepoTreeNode(new SubtreeSplitOperation(actionContext, context), selection));
		register(ActionIds.subtreeReset, new RepoTreeNode(new SubtreeResetOperation(actionContext, context), selection));
		// Git-Flow, as the Branch menu of the working tree window registers it
		register(ActionIds.flowConfigure, new RepoTreeNode(new GitFlowConfigureAction(actionContext, context), selection));
		register(ActionIds.flowFeatureStart, new RepoTreeNode(new FlowStartFeatureAction(actionContext, context, true), selection));
		register(ActionIds.flowFeatureFinish, new RepoTreeNode(new GitFlowBranchCommand(actionContext, context, new FeatureFinisher(actionContext, context)), selection));
		register(ActionIds.flowHotfixStart, new RepoTreeNode(new StartHotfixAction(actionContext, context, true), selection));
		register(ActionIds.flowHotfixFinish, new RepoTreeNode(new HotfixPanel(actionContext, context, true), selection));
		register(ActionIds.flowReleaseStart, new RepoTreeNode(new FlowStartReleaseAction(actionContext, context, true), selection));
		register(ActionIds.flowReleaseFinish, new RepoTreeNode(new FlowFinishReleaseAction(actionContext, context, true), selection));
		register(ActionIds.flowSupportStart, new RepoTreeNode(new SupportFlowAction(actionContext, context, true), selection));
		register(ActionIds.flowIntegrateDevelop, new RepoTreeNode(new BranchVisibilityHandler(new IntegrateBranchRunner(actionContext, context), actionContext, context), selection));
		// The Branches view's Push, Pull..., Git-Flow and copy items, as ActionBindings binds them in its side registry.
		final FeatureFinisher featureFinisher = new FeatureFinisher(actionContext, context);
		this.branchItems.register(ActionIds.push, new RepoTreeNode(new PullTrackingAction(projectSettings, actionContext, context), selection), this.decorator);
		this.branchItems.register(ActionIds.fetch, new RepoTreeNode(new FetchTrackingAction(actionContext, context, appModel.getRemoteSettings(), projectSettings.getPreferencesStore()), selection), this.decorator);
		this.branchItems.register(ActionIds.flowFeatureFinish, new RepoTreeNode(new FlowFinishHandler(actionContext, context, featureFinisher, false), selection), this.decorator);
		this.branchItems.register(ActionIds.flowIntegrateDevelop, new RepoTreeNode(new FlowActionPolicy(new IntegrateBranchRunner(actionContext, context), actionContext, context), selection), this.decorator);
		this.branchItems.register(ActionIds.flowFeatureStart, new RepoTreeNode(new FlowStartFeatureAction(actionContext, context, false), selection), this.decorator);
		this.branchItems.register(ActionIds.flowHotfixFinish, new RepoTreeNode(new HotfixPanel(actionContext, context, false), selection), this.decorator);
		this.branchItems.register(ActionIds.flowHotfixStart, new RepoTreeNode(new StartHotfixAction(actionContext, context, false), selection), this.decorator);
		this.branchItems.register(ActionIds.flowReleaseFinish, new RepoTreeNode(new FlowFinishReleaseAction(actionContext, context, false), selection), this.decorator);
		this.branchItems.register(ActionIds.flowReleaseStart, new RepoTreeNode(new FlowStartReleaseAction(actionContext, context, false), selection), this.decorator);
		this.branchItems.register(ActionIds.flowSupportStart, new RepoTreeNode(new SupportFlowAction(actionContext, context, false), selection), this.decorator);
		this.branchItems.register(ActionIds.copyCommitId, AbstractLogCopyAction.createCopyRefsAction(selection, false), this.decorator);
		this.branchItems.register(ActionIds.copyCommitMessage, AbstractLogCopyAction.createCopyRefsAction(selection, true), this.decorator);

		// The graph's commit menu, the Files view's menu and the Edit menu: the log selection's own actions.
		register(ActionIds.copyCommitMessage, AbstractLogCopyAction.createCopyMessageAction(selection));
		// Use Message for Commit: into the repository's commit message (CommitMessages), which Local > Commit... offers.
		register(ActionIds.fixup, new UseCommitMessageAction(revealer, selection, refStore, context.getChangeCallback(), layout, true));
		register(ActionIds.copyPath, AbstractLogCopyAction.createCopyPathAction(selection));
		register(ActionIds.squashCommits, new SquashCommitsLogAction(selection, actionContext, context, new LogFeature()));
		register(ActionIds.editCommitMessage, new LogEditMessageAction(selection, actionContext, context, new LogFeature()));
		register(ActionIds.editCommitAuthor, new LogEditAuthorAction(selection, actionContext, context, new LogFeature()));
		register(ActionIds.branchSplitFiles, new SplitOffFilesAction(selection, actionContext, context));
		register(ActionIds.annotate, new BlameAction(selection, context.resetter(), actionContext));
		register(ActionIds.conflictSolver, new RepoTreeNode(new ConflictSolverHandler(projectSettings.getConflictResolver(), actionContext, context), selection));
		register(ActionIds.saveAs, new SaveFileAsAction(selection, actionContext.getCommandContext(), actionContext.getClientFactory(), context.getUiState().getBounds(), shellScope));
		// A graph vertex's children are the commit's parents (see CommitNode.isFirstParentOf).
		register(ActionIds.gotoParentsCommit, LogRelatedCommitAction.createForChildren(selection, graph.getGraphView(), context.getFormatter(), shellScope));
		register(ActionIds.gotoChildrenCommit, LogRelatedCommitAction.createForParents(selection, graph.getGraphView(), context.getFormatter(), shellScope));
		if (logSource instanceof NetProvider commits) {
			register(ActionIds.pushCommits, new LogPushCommitsAction(commits, selection, actionContext, context));
		}
		if (graph.filterController != null) {
			register(ActionIds.filterCommits, graph.filterController.createApplyAction());
		}

		// The graph's coloring, sort and navigation actions.
		graph.populateActions(selection, (id, action) -> register((ActionEvent) id, (Action) action));
	}

	@NotNull
	public ActionRegistry getActionMap() {
		return this.registry;
	}

	@NotNull
	public ActionRegistryImpl getActionRegistry() {
		return this.registry;
	}

	/**
	 * The Branches view's registry: its own items over the window's.
	 */
	@NotNull
	public ActionRegistry getBranchItems() {
		return this.branchItems;
	}

	@NotNull
	public CollapsibleSection getToolbarItems() {
		return this.toolbarItems;
	}

	/**
	 * Gives every action its current key stroke from the shortcut assignments.
	 */
	public void updateAccelerators() {
		final ActionVisitor visitor = this.context.getActionRegistry().getDispatcher();
		for (Action action : (Iterable<Action>) this.registry.getActions()) {
			visitor.visit(action);
		}
		for (Action action : (Iterable<Action>) this.repositoryItems.getActions()) {
			visitor.visit(action);
		}
		for (Action action : (Iterable<Action>) this.branchItems.getActions()) {
			visitor.visit(action);
		}
	}

	/**
	 * Hands the registry to the graph, which builds its toolbar from it.
	 */
	public void installActions() {
		this.graph.buildActions(this.registry);
		this.graph.refreshLayout();
	}

	/**
	 * Investigate needs the changes pane for the line to start at, the Index Editor the pane it opens in; Filter Files is the Files view's filter.
	 */
	public void addChangesPane(@NotNull ChangesPanel changesPanel, @NotNull ChangedFilesPanel files) {
		register(ActionIds.investigate, new DeepGitHandler(this.selection, changesPanel, this.context, this.actionContext.getShellScope()));
		register(ActionIds.indexEditor, new RepoTreeNode(EditInIndexAction.create(this.projectSettings.getExternalDiffSupport(), changesPanel, this.actionContext, this.context), this.selection));
		register(ActionIds.filterFiles, files.getApplyAction());
	}

	/**
	 * Find Object looks up commits, branches and tags of the repository and reveals them in the
	 * graph; the find-action variant searches the menus' actions.
	 */
	public void addFindObject(@NotNull RepositoryHistory history, @NotNull ToolMenuBuilder tools) {
		final FindObjectPanel panel = FindObjectPanel.create(new ExtraItemsAdapter(this.registry, this.context.getMenuRegistry().getStatus().getLabels(), tools),
				this.selection, this.graph.getRevealHandler(), this.graph.getGraphView(), history, this.actionContext, this.context);
		register(ActionIds.findObject, panel.createSearchListener(0));
		register(FindActionContribution.findActionKey, panel.createSearchListener(1));
	}

	/**
	 * The repository log's graph options offer showing the working tree permanently.
	 */
	public void addWorkingTreeToggle(@NotNull WorkingTreeIndexState state) {
		register(ActionIds.logWorkingTreeIndexPermanent, new OnDemandSwitch(state));
	}

	/**
	 * The repository log's Repository menu and Repositories view: open (also its double-click and Enter), close, add or
	 * create, search and settings of the repositories listed in the view.
	 */
	public void addRepositoryActions(@NotNull RepositoryFrame frame, @NotNull RepositoryHistory history, @NotNull RepoTreePanel repositories) {
		final Action open = new OpenRepositoriesAction(this.selection, history);
		register(ActionIds.repositoryOpen, open);
		repositories.scheduleTaskWhen(open, false);
		register(ActionIds.repositoryClose, new CloseRepositoriesAction(this.selection, history));
		register(ActionIds.repositoryAdd, new AddOrCreateRepositoryAction(frame, this.context.opener()));
		register(ActionIds.repositorySearch, new RepositoryScanner(repositories, this.selection, history, this.context.getExecutor(), this.context.getEditorPair().getFirst(),
				this.actionContext.getShellScope()));
		register(ActionIds.repositorySettings, new RepoTreeNode(new RepositorySettingsAction(frame, this.actionContext, this.context, this.context.getAppModel().getWorkspace()), this.selection));
		register(ActionIds.repositoryClone, CloneSelectedRepositoryAction.create(frame, this.selection, this.context.getSubtreeSettings()));
		register(ActionIds.worktreeAdd, new RepoTreeNode(new AddWorktreeAction(history, this.actionContext, this.context), this.selection));
		register(ActionIds.worktreeRemove, new RepoTreeNode(new RemoveWorktreeAction(history, this.actionContext, this.context), this.selection));
		register(ActionIds.worktreePrune, new RepoTreeNode(new PruneWorktreesAction(history, this.actionContext, this.context), this.selection));
		register(ActionIds.repositoryAddGroup, new AddGroupAction(this.selection, history, this.actionContext.getShellScope()));
		// Select Obsolete (the Repositories hamburger menu's) and the Repositories view's context menu, as the working tree window's (ActionBindings, FileActionHandlerX).
		register(ActionIds.repositorySelectObsolete, new ObsoleteRepositoriesAction(repositories, history.getRepositoryLocator()));
		this.repositoryItems.register(ActionIds.repositoryOpenInNewWindow, new OpenInNewWindowAction(this.selection, history, frame, ViewMode.log, () -> false), this.decorator);
		this.repositoryItems.register(ActionIds.repositoryFavorite, new ToggleFavoriteAction(this.selection, history.getRepositoryOpener()), this.decorator);
		this.repositoryItems.register(ActionIds.repositoryRemove, new RemoveRepositoriesAction(this.selection, frame, history.getRepositoryOpener()), this.decorator);
		this.repositoryItems.register(ActionIds.repositoryRename, new SingleSelectionAction(this.selection, history.getRepositoryOpener()), this.decorator);
		for (ActionEvent id : (Set<ActionEvent>) MainMenuFactory.getRepositoriesContextActions()) {
			repositories.scheduleTask(this.repositoryItems.getAction(id));
		}
		repositories.addCommand(new AbstractSettingsWriter(this.repositoryItems, this.context.tools(), false, this.selection, history.getRepositoryLocator(), this.actionContext.getShellScope()) {
			@Nullable
			@Override
			protected Action createItem(@NotNull ExternalTool tool) {
				return tool.acceptsDirectories() ? RepositoryListItem.createRow(tool, LogActions.this.selection, LogActions.this.context.getCompareManager(),
						LogActions.this.actionContext.getCommandContext(), LogActions.this.actionContext.getShellScope()) : null;
			}
		});
	}

	public void addOutputPane(@NotNull OutputPane outputPane) {
		register(ActionIds.clearOutput, outputPane.getAction());
	}

	/**
	 * The graph's context menu: the commit menu of the commit under the pointer, its items built
	 * from the given registry and the branches view's selection.
	 */
	@NotNull
	public PopupMenuFiller createContextMenu(@NotNull ActionRegistry actions, @NotNull BranchPanel branches) {
		// Delete of the Branches view's refs asks the view which of its refs to delete.
		register(ActionIds.branchDelete, new RepoTreeNode(new BranchPanelDeleteAction(branches, this.actionContext, this.context), this.selection));
		return new CommitContextMenu(this.graph.getGraphView(), this.selection, null, actions, this.actionContext, this.context,
				new CommitMenuFactory(new CheckoutController(this.actionContext, this.context, this.context.repositoryStore()), branches,
						new MergeActions(this.actionContext, this.context, null), this.actionContext, this.context, this.projectSettings));
	}

	/**
	 * The branches view's context menu, with the log entry.
	 */
	@NotNull
	public AbstractRefHandler createBranchMenu(@NotNull LogWindowSelection selection, @NotNull ActionContext2 actionContext) {
		return new BranchMenu(selection, this.context.tools(), actionContext, this.projectSettings.getContentMerger(), this.hostingItems, this.registry);
	}

	/**
	 * The branches view's Enter action: checks out the selected branch when that is possible.
	 */
	@NotNull
	public Action createDefaultAction(@NotNull ActionRegistry actions) {
		return new CheckoutOnEnterAction(actions);
	}

	/**
	 * Drops the property listeners of all actions.
	 */
	public void dispose() {
		for (Action action : (Iterable<Action>) this.registry.getActions()) {
			action.dispose();
		}
		for (Action action : (Iterable<Action>) this.repositoryItems.getActions()) {
			action.dispose();
		}
		for (Action action : (Iterable<Action>) this.branchItems.getActions()) {
			action.dispose();
		}
	}

	private void register(@NotNull ActionEvent id, @NotNull Action action) {
		this.registry.register(id, action, this.decorator);
	}

	/**
	 * Ref menu of the branches view; with a hosting provider the selected refs also get its items.
	 */
	static final class BranchMenu extends AbstractSelectionPanel {
		private final LogWindowSelection selection;
		@Nullable
		private final ReviewCallbacks hostingItems;
		private final ActionRegistry actions;

		BranchMenu(@NotNull LogWindowSelection selection, @NotNull ToolRegistry tools, @NotNull ActionContext3 context, @NotNull ContentMerger merger,
				@Nullable ReviewCallbacks hostingItems, @NotNull ActionRegistry actions) {
			super(true, selection, tools, context, merger);
			this.selection = selection;
			this.hostingItems = hostingItems;
			this.actions = actions;
		}

		@Override
		protected void addLocalItems(@Nullable List items, @NotNull TreeNavigator navigator) {
			final RepositoryInfo repository = this.selection.getRepositoryOrNull();
			if (repository == null || items == null || this.hostingItems == null) {
				return;
			}
			this.hostingItems.queueOperation(SourceSelection.fromProvider(repository), items, navigator, this.actions);
		}
	}

	/**
	 * The Files view's Blame: the Blame window of its single file, at the selected commit (a working tree file as it
	 * is), as the Standard window's Blame (AnnotateFileAction) opens it for a file of its history; the log selection has no
	 * Blame of its own, and its Investigate (DeepGitHandler) opens DeepGit.
	 */
	static final class BlameAction extends BaseFileAction<LogWindowSelection> {
		private final ResetHelper blame;
		private final ActionContext3 context;

		BlameAction(@NotNull LogWindowSelection selection, @NotNull ResetHelper blame, @NotNull ActionContext3 context) {
			super(selection);
			this.blame = blame;
			this.context = context;
			refreshState();
		}

		@Override
		protected boolean doAccept(@NotNull LogWindowSelection selection) {
			final ChangeStatusInfo path = selection.getSingleNode();
			final EntryCollection entries = selection.getEntries();
			return path != null && (entries.isNotEmpty() ? BlameOpener.isBlameableNode(entries)
					: SubmoduleNode.toLinkTarget(path).second != null && path.getRefSpec() == EntryKind.FILE);
		}

		@Override
		protected void execute(@NotNull LogWindowSelection selection) {
			// the file's path and the commit of the Files view, none for the working tree
			final NullablePair file = SubmoduleNode.toLinkTarget(Assertions.requireNotNull(selection.getSingleNode()));
			this.blame.openFile(new ChangedEvent(selection.findRepository(false), (FsPath) file.first), (Sha1Digest) file.second, this.context.getCommandContext(),
					this.context.getEdtExecutor());
		}
	}

	/**
	 * Bisect Start on the log selection's repository, as the working tree window's (BisectStartItem) on its own: while
	 * no bisect or other operation runs, it asks whether HEAD is bad and starts the bisect; the log selection's
	 * own actions are only the marks (RootAction) and the reset (PlainRootAction).
	 */
	static final class BisectStartAction extends RootAction {
		BisectStartAction(@NotNull LogWindowSelection selection, @NotNull ActionContext2 context) {
			super(selection, context);
		}

		@Override
		protected boolean isApplicable(@NotNull LogWindowSelection selection) {
			return selection.hasNode(true) && BisectActions.isBisectInProgress(selection.getRepository(true));
		}

		@Override
		protected void apply(RepositoryInfo repository, ActionContext2 context) {
			BisectActions.confirmStartBisect(repository, context);
		}
	}

	/**
	 * Keyboard counterpart of the branches view's double-click for a single branch.
	 */
	static final class CheckoutOnEnterAction extends Action {
		private final ActionRegistry actions;

		CheckoutOnEnterAction(@NotNull ActionRegistry actions) {
			this.actions = actions;
			this.setKeyStroke(ControlLayout.of(0, ShortcutKeys.keyMask));
		}

		@Override
		protected void execute() {
			final Action checkout = this.actions.findAction(ActionIds.checkout);
			if (checkout != null && checkout.isEnabled()) {
				checkout.run();
			}
		}
	}
}
