/*
 * Builds every action of the repository window once, in the constructor, and files each one under
 * an ActionIds key in one of nine ActionRegistryImpl instances, all registered with the same
 * shortcut registry. The MenuFiller and PanelContent lambdas returned by the build methods
 * register nothing. Each time a menu is filled they read the current selection state and look
 * actions up in the registry that suits that menu, so the registry queried decides which variant
 * of a shared id appears. Feature switches read from the history store at construction decide
 * which ids exist at all. disposeAll and the panel binding methods pass actions to the
 * dispatcher's visitor, and the constructor calls selection.update() only after every registry is
 * filled.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds and manages the actions of the repository window and builds its menus.
 */
public final class MenuActions {

	/**
	 * Evaluated once, when the class is initialised, so every instance created afterwards
	 * registers or skips both reviewPullRequestClose variants on that one reading; later changes
	 * to the option do not reach this field.
	 */
	private static final boolean featureFlag = new PullRequestCloseOption().getValueSynchronized();

	/**
	 * Unlike featureFlag, the option object itself is kept and its value is read on each call to
	 * addStatusItems, so the skip-worktree and assume-unchanged pair follows the setting at the
	 * moment the commit menu is filled.
	 */
	private static final BooleanProperty propertyDefaults = new AdvancedToggleOption();

	/**
	 * Holds the frame passed to the constructor. Inside the constructor body the bare name
	 * services means the ProviderConnector parameter instead; this field is read by the tab popup
	 * and by the helpers that build external-tool items.
	 */
	private final RepositoriesFrame services;

	/**
	 * Source of the current RepoContext. Every menu lambda reads it when the menu is filled rather
	 * than when the filler is built, so a filler reflects whichever repository state is current at
	 * that time.
	 */
	private final RevisionViewModel selection;

	/**
	 * File menu builder from the app's menu registry; supplies keyMap, the localizer handed to
	 * several flow actions, and the action handler that applyTo passes to a panel's saveState.
	 */
	private final ActionMenuBuilder viewState;

	/**
	 * Looks up the controls of a repository tab; the tab popup uses it to reach the repository
	 * model for remote URLs and the pull request link.
	 */
	private final RepoControlsManager commandFactory;

	/**
	 * The dispatcher's visitor; disposeAll, applyTo and bindActions pass each action they collect
	 * to it.
	 */
	private final ActionVisitor commandSink;

	/**
	 * Main registry, package-visible. addAction writes here, most menus read here, and
	 * FindObjectTool and both ActionBindings calls receive it directly.
	 */
	final ActionRegistryImpl actionMap;

	/**
	 * Receives only stdProviderOpenFileInBrowser; addCommonItems reads that entry from here
	 * whatever registry it is given for the copy items.
	 */
	private final ActionRegistryImpl fileActions;

	/**
	 * Ref-list variants of shared ids plus the remote entries; read by the file and folder menus,
	 * by findAction(ActionEvent) and by the getters below.
	 */
	private final ActionRegistryImpl branchActions;

	/**
	 * Receives only the indexEditor variant created with true, which applyTo adds to
	 * ChangesCompareView panels.
	 */
	private final ActionRegistryImpl remoteActions;

	/**
	 * Variants read by buildTagMenu: ignore, ignoreReveal, delete, log and the three copy ids.
	 */
	private final ActionRegistryImpl tagActions;

	/**
	 * Variants read by the lower part of buildStashMenu, such as the createWithUpdate cherryPick,
	 * RevertAction.createAll and the multi rollbackTo.
	 */
	private final ActionRegistryImpl stashActions;

	/**
	 * Variants for a single selected ref in buildBranchMenu: the pull request items, and the
	 * addLogItems group when a branch is selected.
	 */
	private final ActionRegistryImpl workingActions;

	/**
	 * Receives only the FeatureStartAction under flowFeatureStart; buildBranchMenu reads it here,
	 * while actionMap's flowFeatureStart holds the DelegatingHandler.
	 */
	private final ActionRegistryImpl mergeActions;

	/**
	 * Repository-list entries (open, remove, rename, favorite and copyPath), exposed through
	 * getGraphActions.
	 */
	private final ActionRegistryImpl graphActions;

	/**
	 * Shortcut registry passed with every registration through putAction, and to the panel binding
	 * calls in applyTo and bindActions.
	 */
	private final ShortcutRegistry keyMap;

	/**
	 * One helper shared by the remove, rename and favorite list actions; package-visible.
	 */
	final RepositoryListActions copyHelper;

	/**
	 * Adds open-with items for the selected entry to the commit and log menus. It is not itself
	 * filed in any registry.
	 */
	private final OpenActionProvider statusActions;

	/**
	 * External tools; each menu helper filters this list by a different capability test before
	 * building CommitOperation items.
	 */
	private final ToolRegistry extensions;

	/**
	 * Compare manager taken from app, passed to every CommitOperation built for an external tool.
	 */
	private final ContentMerger settings;

	/**
	 * Git settings: isDoubleClickStage decides the item order in the commit and log menus, and the
	 * object is passed to both pushTo variants.
	 */
	final GitSettings layout;

	/**
	 * The whole AppContext, kept for the copy actions built in the constructor and for the blob-id
	 * copy action that buildStashMenu creates on every fill.
	 */
	private final ActionOptions appServices;

	/**
	 * Every is*Enabled switch and static flag below is sampled once here, so menus built later
	 * reflect the switches as they stood at construction. Ids behind a switch are missing from
	 * their registry when it is off, which is why most menu code looks them up with findAction and
	 * adds them with addIfPresent or a helper that skips null.
	 */
	public MenuActions(final RepositoriesFrame frame, final AppContext app, final RevisionViewModel selection, final RepoListPanel repoList, final RepoViewLayout repoLayout, final RepoControlsManager commandFactory, final ProviderConnector services) {
		this.services = frame;
		this.selection = selection;
		this.commandFactory = commandFactory;
		viewState = app.getMenuRegistry().getFiles();
		keyMap = viewState.getActions();
		commandSink = app.getManagerProvider().getDispatcher();
		extensions = app.tools();
		settings = app.getCompareManager();
		layout = app.gitSettings();
		final StandardActionsSettings standardActions = app.getAppModel().getHistoryStore();
		// Gates the history-rewriting ids undoLastCommit, editCommitAuthor, editCommitMessage,
		// modifyCommit, splitCommit, squashCommits, rebaseInteractive and stashActions'
		// branchSplitFiles, and, together with the rebase switch, rebaseStep.
		final boolean writeEnabled = standardActions.isModifyHistoryOptionEnabled();
		this.appServices = app;
		final ShellScope shellScope = frame.getShellScope();
		// actionMap is the main registry. fileActions, remoteActions and stashActions are built
		// with actionMap passed in; the other five are standalone. One id can carry different
		// actions in different registries (copyRelativePath, checkout, merge, rebaseHeadTo), so the registry
		// a menu queries decides which action the user sees.
		actionMap = new ActionRegistryImpl();
		fileActions = new ActionRegistryImpl(actionMap);
		remoteActions = new ActionRegistryImpl(actionMap);
		stashActions = new ActionRegistryImpl(actionMap);
		branchActions = new ActionRegistryImpl();
		tagActions = new ActionRegistryImpl();
		workingActions = new ActionRegistryImpl();
		mergeActions = new ActionRegistryImpl();
		graphActions = new ActionRegistryImpl();
		if (BaseWindow.FULL_SCREEN_SUPPORTED) {
			addAction(BaseWindow.FULL_SCREEN, frame.getFullScreenAction());
		}
		addAction(BaseWindow.MAXIMIZE, frame.getZoomAction());
		addAction(BaseWindow.MINIMIZE, frame.getMinimizeAction());
		// Exit here and preferences further down are registered only off macOS, so on macOS both
		// ids are absent from actionMap.
		if (!Platform2.isMacOs()) {
			addAction(ActionIds.exit, new QuitAction(app.windowDialogs()));
		}
		// Evaluated whenever the clone action calls it, not now. It yields null while no
		// repository context exists, otherwise the path of the repository selected at that moment.
		final Supplier supplier = () -> {
			final RepoContext fa = selection.getState();
			return fa != null ? fa.getSelection().getPath() : null;
		};
		final RepoListSelectionModel selectionModel = repoList.getViewState();
		addAction(ActionIds.repositoryAdd, new AddRepositoryAction(frame, app.opener(), selectionModel));
		addAction(ActionIds.repositoryClone, new CloneSelectedRepositoryAction(frame, supplier, app.getSubtreeSettings()));
		addAction(ActionIds.windowDirectories, new FileActionTarget(selection, frame));
		addAction(ActionIds.repositorySearch, new RepositorySearchAction(frame, app.getRepositoryLocator(), app.getReviewStorage(), app.getUiState().getBounds(), app.executor()));
		// Created before the list actions below because three of them share this one instance.
		copyHelper = new RepositoryListActions(app.getRepositoryLocator(), app.getUiState().getConfirmationStore(), shellScope);
		putAction(graphActions, ActionIds.repositoryOpen, new RepoListOpenAction(selectionModel, frame));
		putAction(graphActions, ActionIds.repositoryRemove, new RepoListRemoveAction(selectionModel, frame, copyHelper));
		putAction(graphActions, ActionIds.repositoryRename, new RepoListRenameAction(selectionModel, copyHelper));
		putAction(graphActions, ActionIds.repositoryFavorite, new RepoListFavoriteAction(selectionModel, copyHelper));
		// One instance serves twice: as graphActions' copyPath and inside actionMap's copyPath.
		final SummaryTextUpdater summary = new SummaryTextUpdater(selectionModel, this.appServices);
		putAction(graphActions, ActionIds.copyPath, summary);
		addAction(ActionIds.repositorySettings, new RevisionRepositorySettingsAction(selection));
		if (standardActions.isEditCommitEnabled()) {
			final GitExecutableSettings executable = app.getGlobalSettings().getGitSettings();
			final EditorContext editor = app.editorContext();
			addAction(ActionIds.repositoryEditConfig, CommitSelectionAction.createWithSelection(selection, executable, editor));
			addAction(ActionIds.repositoryEditConfigUser, CommitSelectionAction.createWithoutSelection(selection, executable, editor));
		}
		if (standardActions.isExportEnabled()) {
			// The locator is fetched each time a worktree action calls the supplier rather than
			// being captured once here.
			final Supplier managerSupplier = () -> app.getRepositoryLocator();
			addAction(ActionIds.worktreeAdd, new RevisionAddWorktreeAction(selection, managerSupplier, frame));
			addAction(ActionIds.worktreePrune, new RevisionPruneWorktreesAction(selection, managerSupplier));
			addAction(ActionIds.worktreeRemove, new RevisionRemoveWorktreeAction(selection, managerSupplier, frame));
		}
		if (!Platform2.isMacOs()) {
			addAction(ActionIds.preferences, new GitPreferencesAction(app.preferencesContext(), shellScope));
		}
		addAction(ActionIds.repositoryClose, new CloseRepositoryTabAction(selection, frame));
		addAction(ActionIds.windowBranches, new ShowBranchesAction(selection));
		addAction(ActionIds.windowCommit, new PanelSwitchAction(selection, ViewKind.commit));
		addAction(ActionIds.windowFiles, new WorkTreeToggleAction(selection));
		addAction(ActionIds.windowGraph, new PanelSwitchAction(selection, ViewKind.graph));
		addAction(ActionIds.stdSetModeWt, new ChangeCountBadge(selection));
		addAction(ActionIds.stdSetModeHistory, new HistoryModeAction(selection));
		// Both layout ids wrap the same repoLayout and differ only in the boolean, and they exist
		// only when the static RepoViewLayout flag is on.
		if (RepoViewLayout.layoutActionsEnabled) {
			addAction(ActionIds.stdLayout1, new CheckedModelAction(true, repoLayout));
			addAction(ActionIds.stdLayout2, new CheckedModelAction(false, repoLayout));
		}
		addAction(ActionIds.copyCommitMessage, RevisionCopyAction.createRevisionCopy(selection, this.appServices));
		addAction(ActionIds.copyCommitId, RevisionCopyAction.createSubjectCopy(selection, this.appServices));
		addAction(ActionIds.copyRelativePath, CopyTextAction.ofSubject(selection, this.appServices));
		putAction(branchActions, ActionIds.copyRelativePath, new CopyRefOrPullRequestNameAction(selection));
		putAction(workingActions, ActionIds.copyRelativePath, new CopySelectedRefNameAction(selection));
		putAction(tagActions, ActionIds.copyRelativePath, BranchCopyAction.createDescriptionCopy(selection, this.appServices));
		// The shared summary instance is wrapped here together with the hash copy, so graphActions
		// holds summary directly and actionMap holds it inside a FirstEnabledAction.
		addAction(ActionIds.copyPath, new FirstEnabledAction(CopyTextAction.ofHash(selection, this.appServices), summary));
		addAction(ActionIds.copyName, CopyTextAction.ofName(selection, this.appServices));
		addAction(ActionIds.fixup, new FixupMessageAction(app.refController(), selection));
		putAction(tagActions, ActionIds.copyPath, BranchCopyAction.createNameCopy(selection, this.appServices));
		putAction(tagActions, ActionIds.copyName, BranchCopyAction.createRefCopy(selection, this.appServices));
		addAction(ActionIds.gotoChildrenCommit, CommitListAction.createForBranches(app.getDisplayContext(), selection));
		addAction(ActionIds.gotoParentsCommit, CommitListAction.createForHistory(app.getDisplayContext(), selection));
		addAction(ActionIds.refresh, new RefreshRepositoryAction(selection));
		// With the ignore switch off, none of the ignore or ignoreReveal entries exist in
		// actionMap or in tagActions. The one ViewFileAction is filed in both registries, so
		// disposeAll's set holds it once.
		if (standardActions.isIgnoreOptionEnabled()) {
			addAction(ActionIds.ignore, new IgnoreFilesAction(selection));
			putAction(tagActions, ActionIds.ignore, new IgnorePatternAction(selection));
			final ViewFileAction viewFile = new ViewFileAction(app.editorContext(), selection);
			addAction(ActionIds.ignoreReveal, viewFile);
			putAction(tagActions, ActionIds.ignoreReveal, viewFile);
		}
		addAction(ActionIds.stage, new StageAction(selection));
		// stageAll and unstageAll each depend on their own debug switch, while stage and unstage
		// are registered unconditionally.
		if (standardActions.isDebugFlag()) {
			addAction(ActionIds.stageAll, new StageAllAction(selection));
		}
		addAction(ActionIds.unstage, new UnstageAction(selection));
		if (standardActions.isDebugFlagC()) {
			addAction(ActionIds.unstageAll, new UnstageAllAction(selection));
		}
		addAction(ActionIds.rename, new RevisionRenameFileAction(selection));
		if (standardActions.isIndexEditorOptionEnabled()) {
			addAction(ActionIds.indexEditor, new IndexEditorAction(false, app.getCompareManager(), selection));
			// The false variant goes to actionMap for the commit and log menus; the true variant
			// goes only to remoteActions for applyTo.
			putAction(remoteActions, ActionIds.indexEditor, new IndexEditorAction(true, app.getCompareManager(), selection));
		}
		addAction(ActionIds.remove, new RemoveFilesAction(selection));
		addAction(ActionIds.delete, new DeleteFilesAction(selection));
		putAction(tagActions, ActionIds.delete, new DeleteUntrackedFileAction(selection));
		addAction(ActionIds.discard, new DiscardChangesAction(selection));
		if (standardActions.isFetchEnabled()) {
			addAction(ActionIds.clean, new CleanDialogAction(selection));
		}
		if (standardActions.isLocalGcEnabled()) {
			addAction(ActionIds.localGc, new GarbageCollectAction(selection));
		}
		if (standardActions.isStashOptionEnabled()) {
			addAction(ActionIds.stashSave, new StashAllUntrackedAction(selection));
			addAction(ActionIds.stashSaveSelection, new RevisionStashSelectionAction(selection));
			addAction(ActionIds.stashApply, new StashApplyAction(selection));
			addAction(ActionIds.stashDrop, new DropStashAction(selection));
			addAction(ActionIds.stashRename, new RevisionStashRenameAction(selection));
		}
		// addActionIf leaves the id unregistered when the flag is false. Lookups of
		// undoLastCommit, editCommitAuthor, modifyCommit and the like must therefore tolerate null.
		addActionIf(ActionIds.undoLastCommit, new UndoLastCommitAction(selection), writeEnabled);
		// assumeUnchangedToggle and skipWorkTree share the isStageEnabled switch, so
		// addStatusItems finds both or neither.
		addActionIf(ActionIds.assumeUnchangedToggle, new RevisionAssumeUnchangedAction(selection), standardActions.isStageEnabled());
		addActionIf(ActionIds.skipWorkTree, new RevisionSkipWorktreeAction(selection), standardActions.isStageEnabled());
		addAction(ActionIds.fixCaseChange, new RevisionFixCaseChangeAction(selection));
		addAction(ActionIds.stdOpenSubmodule, new RemoteBranchesMenu(frame.owner(), selection));
		addAction(ActionIds.open, new OpenAction(frame.owner(), selection));
		addAction(ActionIds.branchAbort, new BlameAction(viewState.getLocalizer(), selection));
		addAction(ActionIds.branchContinue, new ContinueOperationAction(false, selection));
		addAction(ActionIds.branchAdd, new AddBranchAction(selection));
		addActionIf(ActionIds.branchAddTag, new AddTagToRefAction(selection), standardActions.isTagOptionEnabled());
		if (standardActions.isFlowEnabled()) {
			addAction(ActionIds.bisectStart, AbstractBisectAction.createDefaultAction(selection));
			addAction(ActionIds.bisectGood, AbstractBisectAction.createUpdateAction(selection));
			addAction(ActionIds.bisectBad, AbstractBisectAction.createDeleteAction(selection));
			addAction(ActionIds.bisectTryCommit, new BisectTryCommitAction(selection, shellScope));
		}
		final ResourceOpener resourceOpener = frame.getFileSets();
		// buildBranchMenu fetches actionMap's checkout entry with getAction and casts it to
		// RefTypeAction, so that code depends on this unconditional registration and on this
		// object being a RefTypeAction.
		addAction(ActionIds.checkout, new CheckoutFocusedCommitAction(resourceOpener, app, selection));
		putAction(branchActions, ActionIds.checkout, new CheckoutAction(resourceOpener, app, selection));
		putAction(workingActions, ActionIds.checkout, new CheckoutBranchAction(resourceOpener, selection));
		addAction(ActionIds.cherryPick, CherryPickAction.createPlain(selection));
		putAction(stashActions, ActionIds.cherryPick, CherryPickAction.createWithUpdate(selection));
		putAction(branchActions, ActionIds.branchDelete, new DeleteRefsAction(selection));
		putAction(workingActions, ActionIds.branchDelete, new DeleteSingleRefAction(selection));
		addActionIf(ActionIds.editCommitAuthor, new EditAuthorAction(selection), writeEnabled);
		addActionIf(ActionIds.editCommitMessage, new EditMessageAction(selection), writeEnabled);
		if (standardActions.isMergeOptionEnabled()) {
			addAction(ActionIds.merge, new MergeAction(selection));
			putAction(branchActions, ActionIds.merge, new MergeBranchAction(selection));
			putAction(workingActions, ActionIds.merge, new MergeRefAction(selection));
		}
		addActionIf(ActionIds.modifyCommit, new ModifyCommitAction(selection), writeEnabled);
		addActionIf(ActionIds.splitCommit, new SplitCommitHandler(selection), writeEnabled);
		addActionIf(ActionIds.squashCommits, new SquashCommitsAction(selection), writeEnabled);
		putAction(branchActions, ActionIds.branchRename, new RenameBranchAction(selection));
		putAction(workingActions, ActionIds.branchRename, new RefRenameAction(selection));
		// Registered when rebase or modify-history is enabled, whereas branchContinue is always registered.
		addActionIf(ActionIds.rebaseStep, new ContinueOperationAction(true, selection), standardActions.isRebaseOptionEnabled() || writeEnabled);
		addAction(ActionIds.revert, RevertAction.create(selection));
		putAction(stashActions, ActionIds.revert, RevertAction.createAll(selection));
		if (standardActions.isRebaseOptionEnabled()) {
			addAction(ActionIds.rebaseHeadTo, new RebaseAction(selection));
			putAction(branchActions, ActionIds.rebaseHeadTo, new RebaseHeadOntoBranchAction(selection));
			putAction(workingActions, ActionIds.rebaseHeadTo, new RefRebaseAction(selection));
		}
		addActionIf(ActionIds.rebaseInteractive, new RebaseBranchAction(selection), writeEnabled);
		if (writeEnabled) {
			putAction(stashActions, ActionIds.branchSplitFiles, new SplitCommitFilesAction(selection));
		}
		final ToggleMyHistoryAction toggleMyHistory = new ToggleMyHistoryAction(selection);
		putAction(branchActions, ActionIds.showInMyHistory, toggleMyHistory);
		putAction(workingActions, ActionIds.showInMyHistory, toggleMyHistory);
		putAction(branchActions, ActionIds.branchSetTracking, AbstractTargetBlameAction.createDirectTargetBlame(selection));
		putAction(workingActions, ActionIds.branchSetTracking, AbstractTargetBlameAction.createAlternateTargetBlame(selection));
		putAction(branchActions, ActionIds.branchResetTracking, AbstractRangeBlameAction.createDirectBlame(selection));
		putAction(workingActions, ActionIds.branchResetTracking, AbstractRangeBlameAction.createAlternateBlame(selection));
		// One FeatureStarter is shared by the DelegatingHandler in actionMap and the
		// FeatureStartAction in mergeActions.
		final FeatureStarter featureStarter = new FeatureStarter();
		final DelegatingHandler delegating = new DelegatingHandler(featureStarter, viewState.getLocalizer(), selection);
		final IntegrateMainAction integrateMain = new IntegrateMainAction(viewState.getLocalizer(), selection, this.appServices);
		// Here services is the ProviderConnector parameter, not the frame held by the field of
		// that name; the same holds for the pull request actions below.
		final FinishFeature finishFeature = new FinishFeature(viewState.getLocalizer(), selection, this.appServices, services, standardActions);
		addAction(ActionIds.integrateMain, integrateMain);
		addAction(ActionIds.flowFeatureStart, delegating);
		putAction(mergeActions, ActionIds.flowFeatureStart, new FeatureStartAction(featureStarter, viewState.getLocalizer(), selection));
		addAction(ActionIds.flowFeatureFinish, finishFeature);
		addAction(ActionIds.flowConfigure, new RevisionGitFlowConfigureAction(selection));
		addAction(ActionIds.reset, HistoryResetAction.create(selection));
		// reset is always registered, while resetAdvanced depends on its switch; buildBranchMenu
		// lists both through addItem.
		addActionIf(ActionIds.resetAdvanced, HistoryResetAction.createWithDirtyCheck(selection), standardActions.isResetOptionEnabled());
		addAction(ActionIds.rollbackTo, HideRefsAction.create(selection, this.appServices));
		putAction(stashActions, ActionIds.rollbackTo, HideRefsAction.createMulti(selection, this.appServices));
		// Two browser actions under one id: stashActions' variant for the stash menu and
		// fileActions' variant, which addCommonItems uses for every other menu.
		putAction(stashActions,ActionIds.stdProviderOpenFileInBrowser, new OpenCommitFileInBrowserAction(selection));
		putAction(fileActions,ActionIds.stdProviderOpenFileInBrowser, new OpenFileInBrowserAction(selection));
		if (standardActions.isLfsOptionEnabled()) {
			addAction(ActionIds.lfsInstall, new RevisionLfsInstallAction(selection));
			addAction(ActionIds.lfsPrune, new RevisionLfsPruneAction(selection));
			addAction(ActionIds.lfsTrack, new RevisionLfsTrackAction(selection));
			addAction(ActionIds.lfsLock, new RevisionLfsLockAction(false, selection));
			addAction(ActionIds.lfsUnlock, new RevisionLfsLockAction(true, selection));
		}
		addAction(ActionIds.annotate, new AnnotateFileAction(app.resetter(), selection));
		addAction(ActionIds.investigate, new BlameSelectionAction(app, selection));
		addAction(ActionIds.log, new SubmoduleLogAction(app.refStore(), selection));
		putAction(tagActions,ActionIds.log, new StatusEntryLogAction(app.refStore(), selection));
		addAction(ActionIds.showChanges, new ShowChangesAction(selection, app.getCompareManager(), app.getGitSettings().getCompareSettings(), app.refStore(), app.getReviewSettings()));
		if (standardActions.isCompareEnabled()) {
			addAction(ActionIds.compareWithWorkingTree, new CompareFileWithWorkingTreeAction(selection, app.getCompareManager(), app.getReviewSettings()));
		}
		addAction(ActionIds.saveAs, new RevisionSaveFileAsAction(selection));
		addAction(ActionIds.conflictSolver, new OpenConflictSolverAction(app.getCompareManager(), selection));
		addAction(ActionIds.resolveOurs, ConflictResolver.createEqualsOurs(selection));
		addAction(ActionIds.resolveTheirs, ConflictResolver.createEqualsTheirs(selection));
		addAction(ActionIds.resolveRecreateConflict, ConflictResolver.createUnequal(selection));
		addAction(ActionIds.pushTo, new PushToDialogAction(selection, app.getSettingsStore()));
		putAction(branchActions, ActionIds.remoteCopyUrl, new RevisionRemoteCopyUrlAction(selection));
		putAction(branchActions, ActionIds.remoteDelete, new RevisionRemoteDeleteAction(selection));
		putAction(branchActions, ActionIds.fetch, new FetchSelectedRemoteAction(selection));
		putAction(branchActions, ActionIds.remoteProperties, new EditRemotePropertiesAction(selection));
		putAction(branchActions, ActionIds.remoteRename, new RevisionRemoteRenameAction(selection));
		// Both are created first so that the pull group gets the same instances registered under
		// remoteFetch and remoteFetchAll.
		final RemoteFetchAction fetchAction = new RemoteFetchAction(selection);
		final FetchRevisionAction fetchRevisionAction = new FetchRevisionAction(selection);
		addAction(ActionIds.remoteFetch, fetchAction);
		addAction(ActionIds.remoteFetchAll, fetchRevisionAction);
		// actionMap's fetch is a group built from the two instances just registered, while
		// branchActions' fetch is the FetchSelectedRemoteAction that the remotes menu reads.
		addAction(ActionIds.fetch, new PullActionGroup(fetchAction, fetchRevisionAction, selection));
		addAction(ActionIds.push, new PushableCountItem(selection));
		putAction(branchActions, ActionIds.push, new PushBranchAction(selection));
		putAction(workingActions, ActionIds.push, new RefPushAction(selection));
		// The method reference defers getRepoSettingsFor until a pushTo action calls it.
		putAction(branchActions, ActionIds.pushTo, new PushToAction(selection, app::getRepoSettingsFor, layout));
		putAction(workingActions, ActionIds.pushTo, new RefPushToAction(selection, app::getRepoSettingsFor, layout));
		addActionIf(ActionIds.pushCommits, new PushCommitsAction(selection), standardActions.isPushUpToOptionEnabled());
		// The boolean separates the two variants: false for branchActions, read by the file and
		// folder menus, and true for workingActions, read by buildBranchMenu.
		putAction(branchActions, ActionIds.reviewPullRequestCreate, new CreatePullRequestAction(selection, services, false));
		putAction(workingActions, ActionIds.reviewPullRequestCreate, new CreatePullRequestAction(selection, services, true));
		putAction(branchActions, ActionIds.stdProviderOpenRefInBrowser, new OpenRefInBrowserAction(selection, false));
		putAction(workingActions, ActionIds.stdProviderOpenRefInBrowser, new OpenRefInBrowserAction(selection, true));
		// With the static auto-fetch flag on, the fetch and drop-local pull request entries are
		// never registered; addSelectionItems reads both with findAction and adds them with
		// addIfPresent.
		if (!PullRequestFetcher.autoFetchEnabled) {
			putAction(branchActions, ActionIds.reviewPullRequestFetch, new FetchPullRequestAction(selection));
			putAction(branchActions, ActionIds.reviewPullRequestDropLocal, new DropLocalPullRequestAction(selection));
		}
		putAction(branchActions, ActionIds.reviewPullRequestApprove, new ApprovePullRequestAction(selection, services, false));
		putAction(workingActions, ActionIds.reviewPullRequestApprove, new ApprovePullRequestAction(selection, services, true));
		// Both close variants exist only when featureFlag was true at class initialisation; the
		// menus that list reviewPullRequestClose read it with findAction.
		if (MenuActions.featureFlag) {
			putAction(branchActions, ActionIds.reviewPullRequestClose, new PullRequestCloseAction(selection, services, false));
			putAction(workingActions, ActionIds.reviewPullRequestClose, new PullRequestCloseAction(selection, services, true));
		}
		putAction(branchActions, ActionIds.stdCiResultOpenInBrowser, new OpenCiResultInBrowserAction(selection));
		final RepositoryStore repoStore = app.repositoryStore();
		final RepositoryOpenContext openContext = app.getOpenContext();
		addAction(ActionIds.windowWorkingTree, new ShowViewModeWindowAction(ViewMode.wt, selection, repoStore, openContext));
		addAction(ActionIds.logRepository, new ShowViewModeWindowAction(ViewMode.log, selection, repoStore, openContext));
		addAction(ActionIds.newWindow, app.getWindowActions().newWindowAction());
		if (standardActions.isHistoryEnabled()) {
			// Both search listeners come from one FindObjectTool, which also receives actionMap;
			// they differ only in the 0 or 1 passed to createSearchListener.
			final FindObjectTool findObject = new FindObjectTool(app, frame, actionMap, selection, shellScope);
			this.addAction(ActionIds.findObject, findObject.createSearchListener(0));
			this.addAction(FindActionContribution.findActionKey, findObject.createSearchListener(1));
		}
		// These run after every local registration above and write into actionMap with the same
		// keyMap; extra actions are registered before core ones.
		ActionBindings.registerExtraActions(actionMap, keyMap, app, shellScope);
		ActionBindings.registerCoreActions(actionMap, keyMap, app, shellScope);
		// The three debug actions need both the debug menu and the update-check flag.
		if (DebugFlags.isDebugMenuEnabled() && DebugFlags.updateCheckEnabled) {
			addAction(ActionIds.debugEndlessCommand, new LongRunningCommandAction(selection));
			// Both suppliers read the selection only when called; the state or detail they map may
			// be null at that time.
			addAction(ActionIds.debugMarkTopCommitsWithAiMarker, new AiMarkCommitsAction(() -> NullableValue.map(selection.getState(), (Function<RepoContext,RepositoryInfo>) fa -> fa.getRepository()), () -> (CommandContext)NullableValue.map(selection.getDetail(), (Function<ActionContext,RepositoryRefresher>) fy -> fy.getWorkspace())));
			addAction(ActionIds.debugPeriodicalRefreshing, new PeriodicRefreshAction(selection, app.executor()));
		}
		statusActions = new OpenActionProvider(app.executor(), shellScope);
		selection.update();
	}

	/**
	 * Looks in branchActions, so for ids that several registries share, such as checkout or merge,
	 * it returns the ref-list variant rather than actionMap's.
	 */
	public Action findAction(final ActionEvent joEnum) {
		return branchActions.getAction(joEnum);
	}

	public ActionRegistryImpl getActions() {
		return actionMap;
	}

	public ActionRegistryImpl getGraphActions() {
		return graphActions;
	}

	public Collection getTagActions() {
		return tagActions.getActions();
	}

	/**
	 * Returns the same collection source as getBranchActions; workingActions has no getter here.
	 */
	public Collection getBranchItems() {
		return branchActions.getActions();
	}

	public Collection getBranchActions() {
		return branchActions.getActions();
	}

	public Collection getStashActions() {
		return stashActions.getActions();
	}

	/**
	 * Collecting into a set means an instance registered in several registries (summary, ignoreReveal,
	 * showInMyHistory) is visited only once. Covers actionMap, graphActions, branchActions,
	 * workingActions, stashActions and tagActions.
	 */
	public void disposeAll() {
		final Set set = new HashSet(actionMap.getActions());
		set.addAll(graphActions.getActions());
		set.addAll(branchActions.getActions());
		set.addAll(workingActions.getActions());
		set.addAll(stashActions.getActions());
		set.addAll(tagActions.getActions());
		for (final Action ji : (Set<Action>) set) {
			commandSink.visit(ji);
		}
	}

	/**
	 * The indexEditor entry in remoteActions exists only when the index editor option is enabled, hence the null
	 * check. A fresh registry is built for each panel, and each bound action is visited before it
	 * is handed to consumer.
	 */
	public void applyTo(final DiffPanel amf, final ShellScope mc, final Consumer consumer) {
		// The index editor is added to the panel before the panel's own actions are bound into the
		// fresh registry.
		if (amf instanceof ChangesCompareView) {
			final Action ji = remoteActions.findAction(ActionIds.indexEditor);
			if (ji != null) {
				((ChangesCompareView) amf).addAction(ji);
			}
		}
		// bindAllActions fills the new registry, then saveState receives it together with a
		// handler built over that same registry; the visiting happens only after both calls.
		final ActionRegistryImpl kb = new ActionRegistryImpl();
		amf.bindAllActions(kb, keyMap, mc);
		amf.saveState(kb, viewState.createActionHandler(kb));
		((Collection<Action>) kb.getActions()).forEach(ji -> {
			// Each action is visited before consumer receives it.
			commandSink.visit(ji);
			consumer.accept(ji);
		});
	}

	/**
	 * Same pattern as applyTo without the index editor step, the saveState call or a consumer: the
	 * panel fills a fresh registry and every action in it is visited.
	 */
	public void bindActions(final LocalCommitPanel ed) {
		final ActionRegistryImpl kb = new ActionRegistryImpl();
		ed.performAction(kb, keyMap);
		((Collection<Action>) kb.getActions()).forEach(ji -> commandSink.visit(ji));
	}

	public boolean isSpecialAction(final Action ji) {
		final ActionEvent jo = ji.getActionEvent();
		// Compares by identity against the two diff-navigation events; any other event gives
		// false.
		return jo == CompareActions.previousDiff || jo == CompareActions.nextDiff;
	}

	/**
	 * Builds a tab context menu on each call: close, close-right and close-others, rename when the
	 * tab has a root repository entry, copy path, remote URL copies, and an Open in GitHub item
	 * when a remote ref is known.
	 */
	public ContextMenuHandler createPopupHandler() {
		return (dh, x, y, control) -> {
			final Action ji = TabCloseAction.createClose(dh, services);
			final Action ji2 = TabCloseAction.createCloseOthers(dh, services);
			final Action ji3 = TabCloseAction.createCloseRight(dh, services);
			final RepositoryListEntry ys = dh.getRootRepository();
			// Stays null when the tab has no root repository entry; the menu lambda then omits
			// rename and its separator.
			final SelectItemAction bf = (ys != null) ? new SelectItemAction(this, UiStrings.ellipsize("Rename"), ys) : null;
			final CopyTabPathAction bg = new CopyTabPathAction(this, "Copy Path", dh);
			final List<Action> list = new ArrayList<Action>();
			final RepoPanelController dk = this.commandFactory.getControls(dh, false);
			final RepoContext fa = this.selection.getState();
			// Remote URLs are listed only for the tab that is the current selection, compared by
			// identity, and only when its controls and repository info exist.
			if (dk != null && fa != null && dh == fa.getSelection()) {
				final RepositoryInfo w = dk.getRepositoryModel().getRepoInfo();
				if (w != null) {
					final List<Remote> list2 = w.getGitRepo().getRemotes();
					// With exactly one remote its URL gets the generic copy-URL label. Otherwise
					// origin remotes come first under their own names, then the rest sorted by
					// name. Example: remotes upstream, origin and fork give origin, a separator,
					// fork, upstream.
					if (list2.size() == 1) {
						addCopyItem(RemoteTexts.copyUrlLabel(), list2.getFirst().getFetchUrl(), list);
					} else {
						for (final Remote n : list2) {
							if (n.isOrigin()) {
								addCopyItem(n.getRemoteName(), n.getFetchUrl(), list);
							}
						}
						// The null entry is a separator marker that the menu lambda turns into
						// markSeparatorNeeded. It depends on the remote count, not on how many
						// items were added, since addCopyItem skips remotes without a fetch URL.
						if (list2.size() >= 3) {
							list.add(null);
						}
						for (final Remote n2 : (List<Remote>) CollectionUtils.sortedCopy((Collection)list2, Comparator.comparing((Function<Remote, String>)Remote::getRemoteName))) {
							if (!n2.isOrigin()) {
								addCopyItem(n2.getRemoteName(), n2.getFetchUrl(), list);
							}
						}
					}
				}
			}
			// Null when the tab has no controls or no remote ref.
			final Action ji4 = createOpenInGitHub(dk);
			PopupMenus.showMenuAtXY(gt -> {
				gt.add(ji);
				gt.add(ji3);
				gt.add(ji2);
				if (bf != null) {
					gt.markSeparatorNeeded();
					gt.add(bf);
				}
				gt.markSeparatorNeeded();
				gt.add(bg);
				// A single URL item goes straight into the menu; two or more go into a submenu
				// where null entries become separators. An empty list adds nothing.
				if (list.size() == 1) {
					gt.add(list.getFirst());
				} else if (list.size() > 1) {
					final MenuBuilder gt2 = gt.addTranslatedSubmenu(RemoteTexts.copyUrlLabel());
					for (final Action ji5 : list) {
						if (ji5 == null) {
							gt2.markSeparatorNeeded();
						} else {
							gt2.add(ji5);
						}
					}
				}
				if (ji4 != null) {
					gt.add(ji4);
				}
			}, x, y, control);
		};
	}

	public Action createHeaderItem() {
		return new ConditionalRunAction(this);
	}

	public Action createFooterItem() {
		return new FallbackRunAction(this);
	}

	public MenuFiller buildCommitMenu() {
		return gt -> {
			// Null when no repository state exists; otherwise whatever single() returns for the
			// commit options.
			final RevisionFileEntry ep = getSelectedCommit();
			// Only the first selected entry is checked. When it is conflicted, conflictSolver is added
			// here and the Resolve submenu later.
			final boolean z = ep != null && ep.getKeyRef() == IndexStatus.CONFLICTED;
			if (z) {
				gt.addItem(this.actionMap.findAction(ActionIds.conflictSolver), true);
			}
			final RepoContext fa = this.selection.getState();
			// Without a repository state the empty FileSet is used, so canFixCase and the status
			// checks below run on no entries.
			final FileSet el = (fa != null) ? fa.getCommitOptions() : FileSet.EMPTY;
			if (FixCaseChangeAction.canFixCase(el)) {
				gt.addItem(this.actionMap.findAction(ActionIds.fixCaseChange), true);
			}
			// Double-click staging puts status items above refresh items. The flag passed to
			// addItem is true only for the group shown first, stage or showChanges.
			if (this.layout.isDoubleClickStage()) {
				this.addStatusItems(gt, z, ep, true, fa, el);
				gt.markSeparatorNeeded();
				this.addRefreshItems(gt, ep, false);
			}
			else {
				this.addRefreshItems(gt, ep, true);
				gt.markSeparatorNeeded();
				this.addStatusItems(gt, z, ep, false, fa, el);
			}
			gt.markSeparatorNeeded();
			// The lower groups use addIfPresent, so ids switched off at construction, such as
			// stashSaveSelection or the LFS ids, are skipped while the separators stay in place.
			gt.addIfPresent(this.actionMap.findAction(ActionIds.discard));
			gt.addIfPresent(this.actionMap.findAction(ActionIds.remove));
			gt.addIfPresent(this.actionMap.findAction(ActionIds.delete));
			gt.markSeparatorNeeded();
			gt.addIfPresent(this.actionMap.findAction(ActionIds.stashSaveSelection));
			gt.markSeparatorNeeded();
			gt.addIfPresent(this.actionMap.findAction(ActionIds.lfsTrack));
			gt.addIfPresent(this.actionMap.findAction(ActionIds.lfsLock));
			gt.addIfPresent(this.actionMap.findAction(ActionIds.lfsUnlock));
			gt.markSeparatorNeeded();
			gt.addIfPresent(this.actionMap.findAction(ActionIds.log));
			gt.addIfPresent(this.actionMap.findAction(ActionIds.annotate));
			gt.addIfPresent(this.actionMap.findAction(ActionIds.investigate));
			gt.markSeparatorNeeded();
			// Passing actionMap selects its copy variants, including the FirstEnabledAction under
			// copyPath; the browser item still comes from fileActions.
			this.addCommonItems(gt, this.actionMap);
			// Adds tools that accept files, except the tool whose id is openFile.
			this.addExtensionItems(this.selection.getSelectionState(), gt);
		};
	}

	/**
	 * Same ordering rule as the commit menu: with double-click staging, unstage leads; otherwise
	 * showChanges leads. In both branches the leading item gets ep != null as its addItem flag.
	 * This menu has no resolve, stage, discard or external-tool items.
	 */
	public MenuFiller buildLogMenu() {
		return gt -> {
			final RevisionFileEntry ep = getSelectedCommit();
			if (layout.isDoubleClickStage()) {
				gt.addItem(actionMap.findAction(ActionIds.unstage), ep != null);
				gt.addIfPresent(actionMap.findAction(ActionIds.indexEditor));
				gt.markSeparatorNeeded();
				gt.addIfPresent(actionMap.findAction(ActionIds.showChanges));
				statusActions.addActions(ep, gt);
			} else {
				gt.addItem(actionMap.findAction(ActionIds.showChanges), (ep != null));
				statusActions.addActions(ep, gt);
				gt.markSeparatorNeeded();
				gt.addIfPresent(actionMap.findAction(ActionIds.unstage));
				gt.addIfPresent(actionMap.findAction(ActionIds.indexEditor));
			}
			gt.markSeparatorNeeded();
			gt.addIfPresent(actionMap.findAction(ActionIds.log));
			gt.addIfPresent(actionMap.findAction(ActionIds.annotate));
			gt.addIfPresent(actionMap.findAction(ActionIds.investigate));
			gt.markSeparatorNeeded();
			addCommonItems(gt, actionMap);
		};
	}

	public MenuFiller buildTagMenu() {
		return gt -> {
			// The ignore and ignoreReveal variants exist only when the ignore switch was on;
			// delete and log are always filed in tagActions.
			gt.addIfPresent(this.tagActions.findAction(ActionIds.ignore));
			gt.addIfPresent(this.tagActions.findAction(ActionIds.ignoreReveal));
			gt.addIfPresent(this.tagActions.findAction(ActionIds.delete));
			gt.markSeparatorNeeded();
			gt.addIfPresent(this.tagActions.findAction(ActionIds.log));
			gt.markSeparatorNeeded();
			// Passing tagActions selects the BranchCopyAction variants of the three copy ids;
			// tools are then filtered by acceptsDirectories.
			this.addCommonItems(gt, this.tagActions);
			this.addDirectoryItems(this.selection.getSelectionState(), gt);
		};
	}

	public MenuFiller buildBranchMenu() {
		// Three outcomes: when the tree options hold a pull request item, only approve, close and
		// open-in-browser from workingActions are shown; when they hold a branch selection,
		// addLogItems and ref tools are shown; otherwise the commit groups are built through a
		// TreeNavigator.
		return gt -> {
			final SelectionContext ei = this.selection.getSelectionState();
			final RepoContext a0 = ei.state;
			final CommitListState bi = (a0 != null) ? a0.getTreeOptions() : null;
			if (NullableValue.map(bi,(Function<CommitListState,PullRequestItem>) bi1 -> bi1.getPullRequestItem()) != null) {
				gt.addIfPresent(this.workingActions.findAction(ActionIds.reviewPullRequestApprove));
				gt.addIfPresent(this.workingActions.findAction(ActionIds.reviewPullRequestClose));
				gt.markSeparatorNeeded();
				gt.addIfPresent(this.workingActions.findAction(ActionIds.stdProviderOpenRefInBrowser));
				return;
			}
			if (NullableValue.map(bi,(Function<CommitListState,BranchState>) bi1 -> bi1.getSelection()) != null) {
				addLogItems(gt, this.workingActions);
				this.addExtensionItemsFor(false, gt, ei);
				return;
			}
			// kh stays null when there is no repository state, and addItem then drops every
			// RefTypeAction.
			final ViewSection kh = (a0 != null) ? a0.getMode() : null;
			// During a bisect the first group offers only bisectTryCommit, whatever the
			// section.
			final boolean z = a0 != null && BisectActions.getBisectHeadRef(a0.getRepository()) != null;
			final TreeNavigator eq = new TreeNavigator(gt, this.actionMap);
			if (z) {
				this.addItem(this.actionMap.findAction(ActionIds.bisectTryCommit), eq, kh);
			} else if (kh == ViewSection.stashes) {
				final Action ji = this.actionMap.findAction(ActionIds.stashApply);
				if (ji != null) {
					eq.deselect(ji);
				}
				this.addItem(this.actionMap.findAction(ActionIds.cherryPick), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.rollbackTo), eq, kh);
				eq.clearSelection();
				this.addItem(this.actionMap.findAction(ActionIds.stashRename), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.stashDrop), eq, kh);
				eq.clearSelection();
				this.addItem(this.actionMap.findAction(ActionIds.branchAdd), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.branchAddTag), eq, kh);
			} else {
				// The cast relies on actionMap's checkout entry being a RefTypeAction. When the
				// section supports checkout, it and mergeActions' flowFeatureStart form their own
				// first group.
				final RefTypeAction ez = (RefTypeAction)this.actionMap.getAction(ActionIds.checkout);
				if (kh != null && ez.supports(kh)) {
					eq.deselect(ez);
					this.addItem(this.mergeActions.findAction(ActionIds.flowFeatureStart), eq, kh);
					eq.clearSelection();
				}
				this.addItem(this.actionMap.findAction(ActionIds.merge), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.cherryPick), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.revert), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.rebaseHeadTo), eq, kh);
				eq.clearSelection();
				// These six ids are registered only with writeEnabled (modifyCommit, splitCommit
				// and the rest), so with it off findAction returns nothing for them.
				this.addItem(this.actionMap.findAction(ActionIds.modifyCommit), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.splitCommit), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.squashCommits), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.editCommitMessage), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.editCommitAuthor), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.rebaseInteractive), eq, kh);
				eq.clearSelection();
				this.addItem(this.actionMap.findAction(ActionIds.branchAdd), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.branchAddTag), eq, kh);
				eq.clearSelection();
				this.addItem(this.actionMap.findAction(ActionIds.reset), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.resetAdvanced), eq, kh);
				this.addItem(this.actionMap.findAction(ActionIds.rollbackTo), eq, kh);
			}
			// The groups from here on follow every non-early-return case, including the bisect and
			// stash branches.
			eq.clearSelection();
			this.addItem(this.actionMap.findAction(ActionIds.pushCommits), eq, kh);
			eq.clearSelection();
			this.addItem(this.workingActions.findAction(ActionIds.stdProviderOpenRefInBrowser), eq, kh);
			eq.clearSelection();
			this.addItem(this.actionMap.findAction(ActionIds.fixup), eq, kh);
			this.addItem(this.actionMap.findAction(ActionIds.copyCommitMessage), eq, kh);
			this.addItem(this.actionMap.findAction(ActionIds.copyCommitId), eq, kh);
			// Adds the tools that pass isValidCommit(true, true) as a closing group.
			this.addExtensionItemsTo(ei, eq);
		};
	}

	public MenuFiller buildStashMenu() {
		return gt -> {
			// The state is read once per fill; when it is null kh stays null and addItemTo drops
			// every RefTypeAction.
			final RepoContext fa = this.selection.getState();
			final ViewSection kh = (fa != null) ? fa.getMode() : null;
			// showChanges is added as the default item; the rest go through addItemTo, which skips
			// null and RefTypeActions that do not support the current section.
			gt.addDefaultIfPresent(this.actionMap.findAction(ActionIds.showChanges));
			this.addItemTo(this.actionMap.findAction(ActionIds.compareWithWorkingTree), gt, kh);
			this.addItemTo(this.actionMap.findAction(ActionIds.saveAs), gt, kh);
			this.addItemTo(this.actionMap.findAction(ActionIds.log), gt, kh);
			this.addItemTo(this.actionMap.findAction(ActionIds.annotate), gt, kh);
			this.addItemTo(this.actionMap.findAction(ActionIds.investigate), gt, kh);
			gt.markSeparatorNeeded();
			this.addItemTo(this.stashActions.findAction(ActionIds.cherryPick), gt, kh);
			this.addItemTo(this.stashActions.findAction(ActionIds.revert), gt, kh);
			this.addItemTo(this.stashActions.findAction(ActionIds.branchSplitFiles), gt, kh);
			this.addItemTo(this.stashActions.findAction(ActionIds.rollbackTo), gt, kh);
			gt.markSeparatorNeeded();
			this.addItemTo(this.stashActions.findAction(ActionIds.stdProviderOpenFileInBrowser), gt, kh);
			gt.markSeparatorNeeded();
			this.addItemTo(this.actionMap.findAction(ActionIds.copyRelativePath), gt, kh);
			this.addItemTo(this.actionMap.findAction(ActionIds.copyPath), gt, kh);
			this.addItemTo(this.actionMap.findAction(ActionIds.copyName), gt, kh);
			// A new blob-id copy action is built on each fill from the state just read, which may
			// be null.
			this.addItemTo(CopyBlobIdAction.create(fa, this.appServices), gt, kh);
		};
	}

	public MenuFiller buildFileMenu() {
		// Identical to buildFolderMenu: both read branchActions through addSelectionItems with the
		// current selection state.
		return gt -> this.addSelectionItems(gt, this.branchActions, this.selection.getSelectionState());
	}

	public MenuFiller buildFolderMenu() {
		return gt -> this.addSelectionItems(gt, this.branchActions, this.selection.getSelectionState());
	}

	public MenuFiller buildToolbarMenu() {
		return gt -> {
			// All three ids exist only when the stash switch was on, hence the IfPresent calls.
			gt.addDefaultIfPresent(this.actionMap.findAction(ActionIds.stashApply));
			gt.markSeparatorNeeded();
			gt.addIfPresent(this.actionMap.findAction(ActionIds.stashRename));
			gt.addIfPresent(this.actionMap.findAction(ActionIds.stashDrop));
		};
	}

	public PanelContent buildButtons() {
		return ik -> {
			// Read with getAction rather than findAction; the constructor registers all three ids
			// unconditionally.
			ik.add(this.actionMap.getAction(ActionIds.repositoryAdd));
			ik.add(this.actionMap.getAction(ActionIds.repositoryClone));
			ik.add(this.actionMap.getAction(ActionIds.repositorySearch));
		};
	}

	public PanelContent buildRefreshButtons() {
		return ik -> {
			// Also read with getAction; these three ids are registered unconditionally as well.
			ik.add(this.actionMap.getAction(ActionIds.stdSetModeWt));
			ik.add(this.actionMap.getAction(ActionIds.stdSetModeHistory));
			ik.addSeparator();
			ik.add(this.actionMap.getAction(ActionIds.stdOpenSubmodule));
		};
	}

	/**
	 * The checks below run in this order and each returns early. If every entry is
	 * ASSUMED_UNCHANGED, only skipWorkTree is shown. If every entry is in ASSUMED_STATES, only
	 * assumeUnchangedToggle is shown. Otherwise the regular status items follow.
	 */
	private void addStatusItems(final MenuBuilder gt, final boolean z, @Nullable final RevisionFileEntry ep, final boolean z2, @Nullable final RepoContext fa, final FileSet el) {
		// The Resolve submenu appears when the first entry is conflicted, or when a state exists
		// and the entries are all conflicted. The hasAnyIndexStatus test also requires at least one
		// conflicted entry.
		final boolean z3 = z || (fa != null && el.hasAnyIndexStatus(Set.of(IndexStatus.CONFLICTED)) && el.indexStatusesWithin(Set.of(IndexStatus.CONFLICTED)));
		// The any-and-within pair means "at least one entry and no others": a selection mixing
		// ASSUMED_UNCHANGED with modified files fails this test and goes on to the next one.
		if (el.hasAnyWorkTreeStatus(Set.of(WorkTreeFileStatus.ASSUMED_UNCHANGED)) && el.workTreeStatusesWithin(Set.of(WorkTreeFileStatus.ASSUMED_UNCHANGED))) {
			gt.addIfPresent(this.actionMap.findAction(ActionIds.skipWorkTree));
			return;
		}
		if (el.hasAnyWorkTreeStatus(WorkTreeFileStatus.ASSUMED_STATES) && el.workTreeStatusesWithin(WorkTreeFileStatus.ASSUMED_STATES)) {
			gt.addIfPresent(this.actionMap.findAction(ActionIds.assumeUnchangedToggle));
			return;
		}
		// The Resolve submenu comes before stage; stage's addItem flag is true only when a single
		// entry exists and this group is shown first.
		this.addResolveItems(gt, z3);
		gt.addItem(this.actionMap.findAction(ActionIds.stage), ep != null && z2);
		gt.addIfPresent(this.actionMap.findAction(ActionIds.indexEditor));
		gt.addIfPresent(this.actionMap.findAction(ActionIds.ignore));
		gt.addIfPresent(this.actionMap.findAction(ActionIds.ignoreReveal));
		// The skip-worktree and assume-unchanged items are added to the regular menu only when a
		// single entry exists, the file set is a skip-worktree candidate, some entry is modified
		// or deleted in the work tree, some entry is unchanged in the index, and the advanced
		// option is on at that moment.
		if (ep != null && fa != null && SkipWorktreeAction.isSkipWorktreeCandidate(el)) {
			final boolean z4 = el.hasAnyWorkTreeStatus(Set.of(WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.DELETED));
			if (z4 && el.hasAnyIndexStatus(Set.of(IndexStatus.UNCHANGED)) && propertyDefaults.getValueSynchronized()) {
				gt.addIfPresent(this.actionMap.findAction(ActionIds.skipWorkTree));
				gt.addIfPresent(this.actionMap.findAction(ActionIds.assumeUnchangedToggle));
			}
		}
	}

	/**
	 * The flag goes to showChanges only; open and the open-with items from statusActions follow.
	 */
	private void addRefreshItems(final MenuBuilder gt, @Nullable final RevisionFileEntry ep, final boolean z) {
		gt.addItem(this.actionMap.findAction(ActionIds.showChanges), z);
		gt.addIfPresent(this.actionMap.findAction(ActionIds.open));
		this.statusActions.addActions(ep, gt);
	}

	@Nullable
	private RevisionFileEntry getSelectedCommit() {
		final RepoContext fa = this.selection.getState();
		if (fa == null) {
			return null;
		}
		return (RevisionFileEntry)fa.getCommitOptions().single();
	}

	/**
	 * Each file-capable tool except openFile becomes a CommitOperation built with false, false,
	 * the compare manager and the frame's shell scope.
	 */
	private void addExtensionItems(final SelectionContext ei, final MenuBuilder gt) {
		gt.markSeparatorNeeded();
		for (final ExternalTool v : (List<ExternalTool>) this.extensions.getTools()) {
			if (v.acceptsFiles() && !"openFile".equals(v.getId())) {
				gt.addIfPresent(CommitOperation.createOperation(v, ei, false, false, this.settings, this.services.getShellScope()));
			}
		}
	}

	/**
	 * Same as addExtensionItems but filtered by acceptsDirectories and built with true as the
	 * first flag.
	 */
	private void addDirectoryItems(final SelectionContext ei, final MenuBuilder gt) {
		gt.markSeparatorNeeded();
		for (final ExternalTool v : (List<ExternalTool>) this.extensions.getTools()) {
			if (v.acceptsDirectories()) {
				gt.addIfPresent(CommitOperation.createOperation(v, ei, true, false, this.settings, this.services.getShellScope()));
			}
		}
	}

	/**
	 * Starts a new group on the navigator, then selects a CommitOperation for each tool that
	 * passes isValidCommit(true, true).
	 */
	private void addExtensionItemsTo(final SelectionContext ei, final TreeNavigator eq) {
		eq.clearSelection();
		for (final ExternalTool v : (List<ExternalTool>) this.extensions.getTools()) {
			if (v.isValidCommit(true, true)) {
				eq.select(CommitOperation.createOperation(v, ei, false, false, this.settings, this.services.getShellScope()));
			}
		}
		eq.getTree().getMenu();
	}

	/**
	 * The browser item comes from fileActions whatever kb is; only the three copy ids are read
	 * from kb.
	 */
	private void addCommonItems(final MenuBuilder gt, final ActionRegistryImpl kb) {
		gt.addIfPresent(this.fileActions.findAction(ActionIds.stdProviderOpenFileInBrowser));
		gt.markSeparatorNeeded();
		gt.addIfPresent(kb.findAction(ActionIds.copyRelativePath));
		gt.addIfPresent(kb.findAction(ActionIds.copyPath));
		gt.addIfPresent(kb.findAction(ActionIds.copyName));
	}

	/**
	 * A RefTypeAction is dropped when there is no section or it does not support the section; any
	 * other value, including null, is passed to eq.select.
	 */
	private void addItem(@Nullable final Action ji, @NotNull final TreeNavigator eq, @Nullable final ViewSection kh) {
		// Code 0 falls to the default case of throwNullArgument, so the message reads Argument 1.
		if (eq == null) {
			throwNullArgument(0);
		}
		if (ji instanceof RefTypeAction) {
			final RefTypeAction ez = (RefTypeAction)ji;
			if (kh == null || !ez.supports(kh)) {
				return;
			}
		}
		eq.select(ji);
	}

	/**
	 * Like addItem, but a null action is skipped and accepted actions are added to a MenuBuilder.
	 */
	private void addItemTo(@Nullable final Action ji, final MenuBuilder gt, @Nullable final ViewSection kh) {
		if (ji == null) {
			return;
		}
		if (ji instanceof RefTypeAction) {
			final RefTypeAction ez = (RefTypeAction)ji;
			if (kh == null || !ez.supports(kh)) {
				return;
			}
		}
		gt.add(ji);
	}

	/**
	 * The RefSelection2 flags are tested in the order force, only branches, only tags, only
	 * remotes, and only the first that holds is used. The tags case returns before the tools are
	 * added. A selection matching none of them gets only the tools.
	 */
	private void addSelectionItems(final MenuBuilder gt, final ActionRegistryImpl kb, @NotNull final SelectionContext ei) {
		if (ei == null) {
			// Code 1 maps to "2" in throwNullArgument, so the message reads Argument 2.
			throwNullArgument(1);
		}
		final RepoContext a0 = ei.state;
		if (a0 == null) {
			return;
		}
		final RefSelection2 y = a0.getFileOptions();
		if (y.isForce()) {
			gt.addIfPresent(kb.findAction(ActionIds.merge));
			gt.addIfPresent(kb.findAction(ActionIds.rebaseHeadTo));
			gt.markSeparatorNeeded();
			gt.addIfPresent(kb.findAction(ActionIds.copyRelativePath));
		} else if (y.isOnlyBranches()) {
			addLogItems(gt, kb);
		} else if (y.isOnlyTags()) {
			gt.addIfPresent(kb.findAction(ActionIds.stdProviderOpenRefInBrowser));
			gt.markSeparatorNeeded();
			gt.addIfPresent(kb.findAction(ActionIds.reviewPullRequestFetch));
			gt.addIfPresent(kb.findAction(ActionIds.reviewPullRequestDropLocal));
			gt.markSeparatorNeeded();
			gt.addIfPresent(kb.findAction(ActionIds.reviewPullRequestApprove));
			gt.addIfPresent(kb.findAction(ActionIds.reviewPullRequestClose));
			gt.markSeparatorNeeded();
			gt.addIfPresent(kb.findAction(ActionIds.copyRelativePath));
			return;
		} else if (y.isOnlyRemotes()) {
			// The remote items use getAction; branchActions registers all five of these ids
			// unconditionally in the constructor.
			gt.add(kb.getAction(ActionIds.fetch));
			gt.add(kb.getAction(ActionIds.remoteRename));
			gt.add(kb.getAction(ActionIds.remoteDelete));
			gt.markSeparatorNeeded();
			gt.add(kb.getAction(ActionIds.remoteCopyUrl));
			gt.markSeparatorNeeded();
			gt.add(kb.getAction(ActionIds.remoteProperties));
		}
		// Reached by the force, branches and remotes cases and by a selection matching none of
		// them; true is passed on to CommitOperation.
		this.addExtensionItemsFor(true, gt, ei);
	}

	/**
	 * Called with branchActions or workingActions. Both must register showInMyHistory, since it is
	 * read with getAction.
	 */
	private static void addLogItems(final MenuBuilder gt, final ActionRegistryImpl kb) {
		// checkout is added as the default item; every id except showInMyHistory is read with
		// findAction.
		gt.addDefaultIfPresent(kb.findAction(ActionIds.checkout));
		gt.addIfPresent(kb.findAction(ActionIds.merge));
		gt.addIfPresent(kb.findAction(ActionIds.rebaseHeadTo));
		gt.markSeparatorNeeded();
		gt.addIfPresent(kb.findAction(ActionIds.push));
		gt.addIfPresent(kb.findAction(ActionIds.pushTo));
		gt.markSeparatorNeeded();
		gt.addIfPresent(kb.findAction(ActionIds.branchRename));
		gt.addIfPresent(kb.findAction(ActionIds.branchDelete));
		gt.markSeparatorNeeded();
		gt.addIfPresent(kb.findAction(ActionIds.branchSetTracking));
		gt.addIfPresent(kb.findAction(ActionIds.branchResetTracking));
		gt.markSeparatorNeeded();
		gt.addIfPresent(kb.findAction(ActionIds.reviewPullRequestCreate));
		gt.markSeparatorNeeded();
		gt.addIfPresent(kb.findAction(ActionIds.stdProviderOpenRefInBrowser));
		gt.addIfPresent(kb.findAction(ActionIds.stdCiResultOpenInBrowser));
		gt.markSeparatorNeeded();
		gt.addIfPresent(kb.findAction(ActionIds.copyRelativePath));
		gt.add(kb.getAction(ActionIds.showInMyHistory));
	}

	/**
	 * z is passed as CommitOperation's fourth flag: true from addSelectionItems, false from
	 * buildBranchMenu.
	 */
	private void addExtensionItemsFor(final boolean z, @NotNull final MenuBuilder gt, @NotNull final SelectionContext ei) {
		if (gt == null) {
			throwNullArgument(2);
		}
		if (ei == null) {
			throwNullArgument(3);
		}
		gt.markSeparatorNeeded();
		for (final ExternalTool v : (List<ExternalTool>) this.extensions.getTools()) {
			// A tool whose getRefsNotShas is null is kept, since Boolean.FALSE.equals(null) is
			// false; only an explicit FALSE excludes it.
			if (v.isValidCommit(true, true) && !Boolean.FALSE.equals(v.getRefsNotShas())) {
				gt.addIfPresent(CommitOperation.createOperation(v, ei, false, z, this.settings, this.services.getShellScope()));
			}
		}
	}

	/**
	 * Registers the action only if the condition holds.
	 */
	@Nullable
	private Action addActionIf(final ActionEvent joEnum, final Action ji, final boolean z) {
		// Returns the action when it was registered and null otherwise; the constructor ignores
		// the result.
		return z ? addAction(joEnum, ji) : null;
	}

	private Action addAction(final ActionEvent jo, final Action ji) {
		// Every addAction call lands in actionMap; other registries are written only through
		// putAction.
		return putAction(this.actionMap, jo, ji);
	}

	private Action putAction(final ActionRegistryImpl kb, final ActionEvent jo, final Action ji) {
		// Registers under the given id with the shared keyMap and returns the same action, so
		// callers can chain on it.
		kb.register(jo, ji, this.keyMap);
		return ji;
	}

	private void addResolveItems(@NotNull final MenuBuilder gt, final boolean z) {
		if (gt == null) {
			throwNullArgument(4);
		}
		// Without the conflict condition nothing is added, not even an empty submenu.
		if (!z) {
			return;
		}
		final MenuBuilder gt2 = gt.addTranslatedSubmenu("Resolve");
		gt2.addIfPresent(this.actionMap.findAction(ActionIds.resolveOurs));
		gt2.addIfPresent(this.actionMap.findAction(ActionIds.resolveTheirs));
		gt2.addIfPresent(this.actionMap.findAction(ActionIds.resolveRecreateConflict));
	}

	@Nullable
	private static Action createOpenInGitHub(@Nullable final RepoPanelController dk) {
		if (dk == null) {
			return null;
		}
		final ResourceUri le = dk.getRepositoryModel().getPullRequestTimeline().getSummary().getRemoteRef();
		if (le == null) {
			return null;
		}
		return new CopyToStringAction("Open in GitHub", le);
	}

	private static void addCopyItem(@NotNull final String s, @Nullable final ResourceUri le, @NotNull final List list) {
		if (s == null) {
			throwNullArgument(5);
		}
		if (list == null) {
			throwNullArgument(6);
		}
		// A remote without a fetch URL is left out quietly, so the list can hold fewer items than
		// there are remotes.
		if (le == null) {
			return;
		}
		list.add(new CopyContentAction(s, le));
	}

	private static void throwNullArgument(final int value) {
		String s = null;
		switch (value) {
			case 1:
			case 3:
			case 6: {
				s = "2";
				break;
			}
			case 4:
			case 5: {
				s = "0";
				break;
			}
			default: {
				s = "1";
				break;
			}
		}
		final Object[] array = { s };
		final String format = String.format("Argument %s for @NotNull parameter must not be null", array);
		throw new IllegalArgumentException(format);
	}
}
