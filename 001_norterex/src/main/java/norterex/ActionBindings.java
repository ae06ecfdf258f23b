/*
 * Builds every action for one work-tree window and files each under an action id in one of four
 * registries. The constructor creates mainRegistry first and passes it to the constructors of the
 * peer, side and other registries. It then fills all four: mainRegistry gets the primary menu
 * actions, while sideRegistry and otherRegistry hold different actions under ids that mainRegistry
 * also uses, such as merge, checkout, reset and log. Most repository operations are wrapped in a
 * BindableItem together with the shared BranchNode3, and each registration passes the same
 * ActionDecorator. The static helpers add help, update and debug actions to a given registry,
 * getAllKeys merges what the four registries report, and reset signals the sync action through
 * lockHolder.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;
import com.miratra.norterex.ProjectSettingsAdapter;

public final class ActionBindings {
    /**
     * Passed to SyncRepositoriesAction when it is built. reset() fires a change event on this listener with a
     * null argument.
     */
    private final ChangeNotifier lockHolder = new ChangeNotifier();
    /**
     * Command context shared by nearly every repository action built in the constructor; it also
     * supplies the cache provider and the command context used by the debug actions.
     */
    @NotNull
    private final ActionContext2 context;
    /**
     * Selection node handed to most actions and used by createAndRegister as the binding target
     * for each BindableItem it creates.
     */
    @NotNull
    private final BranchNode3 node;
    /**
     * Decorator passed as the third argument of every register call, both in the private helpers
     * and in the static helpers the constructor calls.
     */
    private final ActionDecorator callback;
    /**
     * Application context that supplies settings, executors, openers and stores to the actions.
     */
    @NotNull
    private final AppContext norteRex;
    /**
     * Created with the no-argument constructor; the peer, side and other registries below receive
     * it as their constructor argument, so it must be assigned before them.
     */
    private final ActionRegistryImpl mainRegistry;
    /**
     * Receives the open, open-in-new-window, favorite, remove and rename repository actions, plus
     * the Gerrit push item added without an id near the end of the constructor.
     */
    private final ActionRegistryImpl peerRegistry;
    /**
     * Holds the alternative merge, checkout, rebase, flow, reset, log, push, copy and fetch
     * actions. When Gerrit push is disabled, it also gets the Gerrit push item without an id.
     */
    private final ActionRegistryImpl sideRegistry;
    /**
     * Holds the log, fixup, reset, checkout, merge, cherry-pick, revert, rebase, branch, tag and
     * commit-edit actions built with their own action classes.
     */
    private final ActionRegistryImpl otherRegistry;
    /**
     * Toolbar section, registered under viewToolBar and also returned by getSettingsSupplier, so
     * both paths see the same instance.
     */
    private final CollapsibleSection settingsSupplier;

    /**
     * Registers debug actions only when the debug menu is enabled; otherwise it returns before
     * registering anything. The constructor calls it on mainRegistry right after
     * registerExtraActions.
     */
    public static void registerCoreActions(ActionRegistryImpl registry, ActionDecorator callback, AppContext norteRex, ShellScope conflictHandler) {
        if (!DebugFlags.isDebugMenuEnabled()) {
            return;
        }

        // This alias refers to the same object as norteRex. Both names are used below,
        // interchangeably.
        AppContext app = norteRex;
        // These five actions are registered whenever the debug menu is on, whatever the value of
        // updateCheckEnabled.
        registry.register(ActionIds.debugLogFileMonitorEvents, new FileMonitorEventsTask(), callback);
        registry.register(ActionIds.debugLogFileMonitorState, new DumpFileMonitorWatchesAction(app.getFileMonitor()), callback);
        registry.register(ActionIds.debugCreateThreadDumps, new ThreadDumpTask(NorteRexBuild.getInstance()), callback);
        registry.register(ActionIds.debugCreateHeapDump, new HeapDumpTask(app.getEnvironmentContext(), NorteRexBuild.getInstance(), conflictHandler), callback);
        registry.register(ActionIds.debugRunGc, new GcCollectTask(), callback);

        // The second group (hosting providers, memory allocation, crashes, restart, thrown
        // exceptions and errors) is added only when the static updateCheckEnabled flag is set as
        // well.
        if (DebugFlags.updateCheckEnabled) {
            registry.register(ActionIds.debugAccessHostingProviders, new AccessHostingProvidersAction(norteRex.getSettingsStore()), callback);
            registry.register(ActionIds.debugAllocateMemory, new MemoryPressureRunner(), callback);
            registry.register(ActionIds.debugCreateNonDisposedSwtResource, new ImageDebugTask(conflictHandler), callback);
            registry.register(ActionIds.debugNativeCrash, new NativeCrashAction(), callback);
            registry.register(ActionIds.debugRestart, new DebugRestartAction(app), callback);
            registry.register(ActionIds.debugThrowVisibleException, new ThrowVisibleExceptionAction(app.getTestSource()), callback);
            registry.register(ActionIds.debugThrowSilentException, new ThrowingActionItem(app.getTestSource()), callback);
            registry.register(ActionIds.debugThrowQAssertion, new QAssertionActionItem(app.getTestSource()), callback);
            registry.register(ActionIds.debugThrowNotNullParameterAnnotation, new ThrowNotNullParameterAction(app.getTestSource()), callback);
            registry.register(ActionIds.debugThrowNotNullReturnAnnotation, new ThrowNotNullReturnAction(app.getTestSource()), callback);
            registry.register(ActionIds.debugThrowSwtErrorNoMoreHandles, new SwtNoMoreHandlesTask(conflictHandler), callback);
            registry.register(ActionIds.debugThrowSwtExceptionFromCallback, new DebugDialogAction(conflictHandler), callback);
            registry.register(ActionIds.debugThrowMemoryMappedIOError, new ThrowMemoryMappedIOErrorAction(norteRex.getExecutor()), callback);
        }

        // These two come after the conditional block, so they are registered whenever the early
        // return was not taken, with or without the second group.
        registry.register(ActionIds.debugLogOpenRepositories, new LogOpenRepositoriesAction(norteRex.getRepositoryTarget()), callback);
        registry.register(ActionIds.debugEnableRefreshTraceLogging, new EnableRefreshTraceLoggingAction(), callback);
    }

    /**
     * Adds help, support, update-check, documentation and registration actions to the given
     * registry. The about, support, mailing-list and license entries are skipped on macOS. The
     * constructor calls this on mainRegistry before registerCoreActions.
     */
    public static void registerExtraActions(ActionRegistryImpl registry, ActionDecorator callback, AppContext norteRex, ShellScope conflictHandler) {
        if (!Platform2.isMacOs()) {
            registry.register(ActionIds.about, new AboutAction(norteRex.getConfirmStore(), conflictHandler), callback);
            // The factory can return null; in that case contactSupport is left without an action
            // in this registry instead of being bound to null.
            Action contactSupportAction = ContactSupportAction.createDefaultSupportAction(norteRex.getSupportHost(), norteRex.getExecutor(), conflictHandler);
            if (contactSupportAction != null) {
                registry.register(ActionIds.contactSupport, contactSupportAction, callback);
            }

            registry.register(ActionIds.mailingList, new WebsiteAction(conflictHandler), callback);
            registry.register(ActionIds.licenseAgreement, new LicenseAction(norteRex.getEnvironmentContext(), conflictHandler), callback);
        }

        // The checker is read before the static UpdateChecker.enabled flag is tested. It is only
        // used when the flag is set.
        UpdateChecker updateChecker = norteRex.getUpdateChecker();
        if (UpdateChecker.enabled) {
            GlobalSettings globalSettings = norteRex.getGlobalSettings();
            // One opener, built from the global proxy settings, is shared by both update-check
            // actions.
            DefaultUrlOpener urlOpener = new DefaultUrlOpener(globalSettings.getProxySettings(), conflictHandler);
            registry.register(ActionIds.checkForNewVersion, new CheckForNewVersionAction(updateChecker, urlOpener, conflictHandler), callback);
            // The property defaults to true, so checkForLatestBuild is registered unless the
            // system property explicitly sets it false. The last argument true is what separates
            // this UpdateCheckTask from a plain version check.
            if (SystemProperties.getBoolean("updateCheck.checkForLatestBuildVisible", true)) {
                registry.register(ActionIds.checkForLatestBuild, new UpdateCheckTask(updateChecker, urlOpener, conflictHandler, true), callback);
            }
        }

        registry.register(ActionIds.openDocumentation, OpenUrlAction.createDocumentationAction(conflictHandler), callback);
        registry.register(ActionIds.openUserEcho, OpenUrlAction.createUserechoAction(conflictHandler), callback);
        // With no registerEnabled property, the default true applies and the register action is
        // added.
        if (SystemProperties.getBoolean("registerEnabled", true)) {
            registry.register(ActionIds.register, new RegisterAction2(norteRex.getDistributedReviewSession(), norteRex.getExecutor(), norteRex.getAppRestarter(), conflictHandler), callback);
        }
    }

    /**
     * Only context, node, callback and norteRex are kept in fields; every other parameter is used
     * only while this constructor wires actions and is not held afterwards. Registration order
     * matters for shared objects: items such as commitOperation, mergeActions, gerritPushItem and
     * the flow items are built once and then handed to several registries or composite actions.
     */
    public ActionBindings(ActionContext2 context, ActionOptions commandHandler, WorkTreeFrame frame, @NotNull BranchNode3 node, @NotNull ActionDecorator callback, AppContext norteRex, RepositoryRefreshManager refreshManager, NetProvider netProvider, OutputPane outputPane, TreeController treeController, ChangesCompareView compareView, ProjectSettingsAdapter projectSettings, ShowChangesAction4 showChangesAction, @NotNull CloneLayoutPanel layoutPanel, @NotNull Supplier toolbarSupplier, @NotNull RewriteCallback commitEditHelper, @NotNull BranchPanel branchPanel, @NotNull ViewSettings viewSettings, @NotNull LicensedReviewProvider reviewProvider, @NotNull ToolMenuBuilder toolMenuBuilder, @NotNull AiCommitMessageManager commitPresenter, SplitFilesPanel logPreferences, ViewContext viewContext, @NotNull RepositoryStore repositoryStore) {
        this.context = context;
        this.node = node;
        this.callback = callback;
        this.norteRex = norteRex;
        // The main registry has to exist before the three registries that take it as a constructor
        // argument.
        this.mainRegistry = new ActionRegistryImpl();
        this.peerRegistry = new ActionRegistryImpl(this.mainRegistry);
        this.sideRegistry = new ActionRegistryImpl(this.mainRegistry);
        this.otherRegistry = new ActionRegistryImpl(this.mainRegistry);
        AppModel appModel = norteRex.getAppModel();
        UiState hooks = appModel.getHooks();
        // Resolved once and shared by the checkout, cherry-pick, merge, rebase, revert and reset
        // dialogs below.
        CacheProvider cacheProvider = Assertions.requireNotNull(context.getCacheProvider());
        MainMenuFactory menuFactory = norteRex.getMenuRegistry().getHistory();
        MenuItemNamer itemNamer = menuFactory.getProjectNames();
        // Built once and used in three places: as an argument of PushAction, under pushToGerrit or
        // in sideRegistry depending on the flag, and finally in peerRegistry.
        BindableItem gerritPushItem = new BindableItem(new GerritPushHandler(context, commandHandler), node);
        PathRefreshListener refreshListener = new PathRefreshListener(refreshManager, treeController);
        // Looks up the root's log settings at call time, not now, so later changes to a
        // repository's settings are seen. It is used by checkout, rebaseHeadTo, revert and both
        // reset commands.
        LogRootSettingsProvider logRootSettings = (root) -> {
            return norteRex.getRepoSettingsFor(root).getLogSettings().getRootSettings();
        };
        // Also resolved per root at call time, but from the root's merge settings; it is used by
        // cherry-pick and merge.
        LogRootSettingsProvider reflogRootSettings = (root) -> {
            return norteRex.getRepoSettingsFor(root).getMergeSettings().getSettings();
        };
        RepositoryHistory repositoryHistory = frame.getRepositoryController();
        ShellScope conflictHandler = frame.getShellScope();
        FrameManager frameManager = norteRex.getFrameManager();
        // Exit and preferences are registered only on non-macOS platforms, the same platform test
        // registerExtraActions uses for the about entries.
        if (!Platform2.isMacOs()) {
            this.registerMain(ActionIds.exit, new QuitAction(frameManager));
            this.registerMain(ActionIds.preferences, new GitPreferencesAction(norteRex.getPreferencesContext(), conflictHandler));
        }

        // The three copy actions differ only in the factory, which picks name, full path or
        // relative path for the node.
        this.registerMain(ActionIds.copyName, CopyPathAction.forName(node));
        this.registerMain(ActionIds.copyPath, CopyPathAction.forFullPath(node));
        this.registerMain(ActionIds.copyRelativePath, CopyPathAction.forRelativePath(node));
        this.registerMain(ActionIds.repositoryAddGroup, new AddGroupAction(node, repositoryHistory, conflictHandler));
        this.registerMain(ActionIds.repositorySearch, new RepositoryScanner(treeController.getOwner(), node, repositoryHistory, norteRex.getExecutor(), norteRex.getEditorPair().getFirst(), conflictHandler));
        this.registerMain(ActionIds.repositorySelectObsolete, new ObsoleteRepositoriesAction(treeController.getOwner(), repositoryHistory.getRepositoryLocator()));
        this.registerMain(ActionIds.repositoryClose, new CloseRepositoriesAction(node, repositoryHistory));
        // The close action comes from the frame itself, keyed by the BaseWindow constant rather
        // than an ActionIds entry.
        this.registerMain(BaseWindow.FILE_CLOSE, frame.getCloseAction());
        this.addToPeerRegistry(ActionIds.repositoryOpen, new OpenRepositoriesAction(node, repositoryHistory));
        // The supplier given here always returns false.
        this.addToPeerRegistry(ActionIds.repositoryOpenInNewWindow, new OpenInNewWindowAction(node, repositoryHistory, frame, ViewMode.wt, () -> {
            return false;
        }));
        RepositoryListActions repositoryOpener = repositoryHistory.getRepositoryOpener();
        this.addToPeerRegistry(ActionIds.repositoryFavorite, new ToggleFavoriteAction(node, repositoryOpener));
        this.addToPeerRegistry(ActionIds.repositoryRemove, new RemoveRepositoriesAction(node, frame, repositoryOpener));
        this.addToPeerRegistry(ActionIds.repositoryRename, new SingleSelectionAction(node, repositoryOpener));
        // The supplier is evaluated lazily. toolbarSupplier is expected to yield a Pair
        // whose first element is a ToolbarModel; any other type fails with a ClassCastException
        // when the section asks for it, not at this point.
        this.settingsSupplier = new CollapsibleSection(() -> {
            return (ToolbarModel)((Pair)toolbarSupplier.get()).first;
        });
        // The section built just above is registered here and stays reachable through
        // getSettingsSupplier.
        this.registerMain(ActionIds.viewToolBar, this.settingsSupplier);
        // Each factory picks one boolean view flag of viewSettings. The second, fifth and eighth
        // flags are registered later, next to the refresh action.
        this.registerMain(ActionIds.viewIgnored, BooleanSettingAction.thirdFlag(viewSettings, node, treeController));
        this.registerMain(ActionIds.viewRenameSource, BooleanSettingAction.fourthFlag(viewSettings, node, treeController));
        this.registerMain(ActionIds.viewRecursive, BooleanSettingAction.firstFlag(viewSettings, node, treeController));
        this.registerMain(ActionIds.viewUnchanged, BooleanSettingAction.seventhFlag(viewSettings, node, treeController));
        this.registerMain(ActionIds.viewUnversioned, BooleanSettingAction.sixthFlag(viewSettings, node, treeController));
        this.registerMain(ActionIds.newWindow, norteRex.getWindowActions().newWindowAction());
        this.registerMain(ActionIds.logRepository, LogRepositoryAction.createRepository(norteRex.getLogWindowOpener(), node, context, commandHandler));
        // The factory may return null, in which case newStandardWindow gets no binding.
        Action standardWindowAction = StandardWindowAction.create(norteRex.repositoryStore(), node, context, commandHandler, norteRex.getStatusCache());
        if (standardWindowAction != null) {
            this.registerMain(ActionIds.newStandardWindow, standardWindowAction);
        }

        // Help and update actions are registered first, then the debug actions, both with the
        // frame's shell scope.
        registerExtraActions(this.mainRegistry, callback, norteRex, conflictHandler);
        registerCoreActions(this.mainRegistry, callback, norteRex, conflictHandler);
        // These two need both debug flags, the same condition that guards the second group inside
        // registerCoreActions.
        if (DebugFlags.isDebugMenuEnabled() && DebugFlags.updateCheckEnabled) {
            this.mainRegistry.register(ActionIds.debugEndlessCommand, new EndlessDebugCommandAction(context.getCommandContext()), callback);
            // Both suppliers are called on demand, so the node's repository and the command
            // context are read when the action runs, not when it is registered here.
            this.mainRegistry.register(ActionIds.debugMarkTopCommitsWithAiMarker, new AiMarkCommitsAction(() -> {
                return node.getRepositoryOrNull();
            }, () -> {
                return context.getCommandContext();
            }), callback);
        }

        CommitMessages commitMessages = norteRex.getCommitMessages();
        // A single commit operation is shared by branchContinue and rebaseStep
        // (RebaseContinueAction with false and true) and is registered itself under commit.
        WorkTreeCommitAction commitOperation = new WorkTreeCommitAction(showChangesAction, context, commandHandler, commitMessages, commitPresenter.getComposeHandler(), frame.getShell());
        // createAndRegister wraps the action in a BindableItem bound to node and files it in
        // mainRegistry.
        this.createAndRegister(ActionIds.branchAbort, new AbortOperationAction(itemNamer, context, commandHandler), node);
        this.createAndRegister(ActionIds.branchContinue, new RebaseContinueAction(false, commitOperation, context, commandHandler), node);
        this.registerMain(ActionIds.branchAdd, new WorkTreeAddBranchAction(node, context, commandHandler));
        this.registerMain(ActionIds.branchAddTag, new AddTagAction(node, context, commandHandler));
        this.registerMain(ActionIds.checkout, new CheckoutDialogAction(node, logRootSettings, cacheProvider, viewContext, context, commandHandler));
        this.registerMain(ActionIds.cherryPick, new CherryPickDialogAction(node, reflogRootSettings, cacheProvider, viewContext, context, commandHandler));
        this.createAndRegister(ActionIds.branchDelete, new BranchPanelDeleteAction(branchPanel, context, commandHandler), node);
        // Shared by merge and fastForward in both the main and side registries, and by the merge
        // action in otherRegistry.
        MergeActions mergeActions = new MergeActions(context, commandHandler, null);
        this.registerMain(ActionIds.merge, new WorkTreeMergeAction(mergeActions, node, reflogRootSettings, cacheProvider, viewContext, context, commandHandler));
        this.registerMain(ActionIds.fastForward, new FastForwardAction(mergeActions, node, context, commandHandler));
        // Built here but registered only later, under repositorySettings.
        RepositorySettingsAction repositorySettingsAction = new RepositorySettingsAction(frame, context, commandHandler, norteRex.getAppModel().getWorkspace());
        this.createAndRegister(ActionIds.rebaseStep, new RebaseContinueAction(true, commitOperation, context, commandHandler), node);
        this.createAndRegister(ActionIds.rebaseSkip, RebaseSkipConfirmAction.create(context, commandHandler), node);
        this.createAndRegister(ActionIds.rebaseHeadTo, new RebaseStartAction(logRootSettings, cacheProvider, viewContext, hooks, context, commandHandler), node);
        this.registerMain(ActionIds.rebaseInteractive, new InteractiveRebaseAction(node, context, commandHandler, commitEditHelper));
        this.registerMain(ActionIds.modifyCommit, new WorkTreeModifyCommitAction(node, context, commandHandler, commitEditHelper));
        this.registerMain(ActionIds.splitCommit, new SplitCommitAction(node, context, commandHandler, commitEditHelper));
        this.registerMain(ActionIds.squashCommits, new SquashCommitAction(node, context, commandHandler, commitEditHelper));
        this.registerMain(ActionIds.editCommitAuthor, new HistoryEditAuthorAction(node, context, commandHandler, commitEditHelper));
        this.registerMain(ActionIds.editCommitMessage, new HistoryEditMessageAction(node, context, commandHandler, commitEditHelper));
        // Wrapped inline with BindableItem and node, which is the same wrapping createAndRegister
        // performs, and then registered in mainRegistry.
        this.registerMain(ActionIds.branchRename, new BindableItem(new RenameBranchNodeAction(context, commandHandler), node));
        this.registerMain(ActionIds.branchResetTracking, new BindableItem(new StopTrackingAction(context, commandHandler), node));
        this.registerMain(ActionIds.revert, new RevertHandler(node, logRootSettings, cacheProvider, viewContext, context, commandHandler));
        this.registerMain(ActionIds.branchSetTracking, new BindableItem(new SetTrackingAction(context, commandHandler), node));
        this.registerMain(ActionIds.subtreeAdd, new BindableItem(new SubtreeAddAction(context, commandHandler, norteRex.getSubtreeSettings()), node));
        this.registerMain(ActionIds.subtreeMerge, new BindableItem(new SubtreeMergeOperation(context, commandHandler), node));
        this.registerMain(ActionIds.subtreeSplit, new BindableItem(new SubtreeSplitAction(context, commandHandler), node));
        this.registerMain(ActionIds.subtreePush, new BindableItem(new SubtreeSplitOperation(context, commandHandler), node));
        this.registerMain(ActionIds.subtreeReset, new BindableItem(new SubtreeResetOperation(context, commandHandler), node));
        // The clear action is owned by the output pane; only its registration happens here.
        this.registerMain(ActionIds.clearOutput, outputPane.getAction());
        this.registerMain(ActionIds.copyCommitId, CommitCopyAction.createIdCopy(node, context, commandHandler));
        this.registerMain(ActionIds.copyCommitMessage, CommitCopyAction.createMessageCopy(node, context, commandHandler));
        // When the dialog closes, the session state announces a change of the toolbar setting, so
        // the windows registered for that key rebuild their toolbars.
        this.registerMain(ActionIds.configureToolbar, new ConfigureToolbarAction(toolbarSupplier, this.getMainRegistry(), menuFactory.getActions(), "project", hooks.getBounds(), conflictHandler, () -> {
            appModel.getSessionState().notifyChanged("settings.toolbar", "settings.toolbar");
        }));
        // The file filter and the three selection actions work on the tree controller's current
        // selection.
        this.registerMain(ActionIds.filterFiles, treeController.getFileFilter());
        this.registerMain(ActionIds.selectCommittableFiles, new SelectCommittableFilesAction(node, treeController));
        this.registerMain(ActionIds.selectDirectory, new SelectDirectoryAction(node, treeController));
        this.registerMain(ActionIds.selectRoot, new SelectRootAction(node, treeController));
        // The finisher and the runner are each shared by one main flow item and its side variant,
        // built further down.
        FeatureFinisher featureFinisher = new FeatureFinisher(context, commandHandler);
        IntegrateBranchRunner integrateRunner = new IntegrateBranchRunner(context, commandHandler);
        // Every flow item registered in mainRegistry is built with true where the class takes a
        // flag; the side-registry variants of the same classes use false.
        BindableItem flowConfigureItem = new BindableItem(new GitFlowConfigureAction(context, commandHandler), node);
        BindableItem featureFinishItem = new BindableItem(new GitFlowBranchCommand(context, commandHandler, featureFinisher), node);
        BindableItem featureStartItem = new BindableItem(new FlowStartFeatureAction(context, commandHandler, true), node);
        BindableItem hotfixFinishItem = new BindableItem(new HotfixPanel(context, commandHandler, true), node);
        BindableItem hotfixStartItem = new BindableItem(new StartHotfixAction(context, commandHandler, true), node);
        BindableItem integrateDevelopItem = new BindableItem(new BranchVisibilityHandler(integrateRunner, context, commandHandler), node);
        BindableItem releaseFinishItem = new BindableItem(new FlowFinishReleaseAction(context, commandHandler, true), node);
        BindableItem releaseStartItem = new BindableItem(new FlowStartReleaseAction(context, commandHandler, true), node);
        BindableItem supportStartItem = new BindableItem(new SupportFlowAction(context, commandHandler, true), node);
        // The nine flow items are registered under their own ids and then passed again, as the
        // same instances, into the flowContext menu item.
        this.registerMain(ActionIds.flowConfigure, flowConfigureItem);
        this.registerMain(ActionIds.flowFeatureFinish, featureFinishItem);
        this.registerMain(ActionIds.flowFeatureStart, featureStartItem);
        this.registerMain(ActionIds.flowHotfixFinish, hotfixFinishItem);
        this.registerMain(ActionIds.flowHotfixStart, hotfixStartItem);
        this.registerMain(ActionIds.flowIntegrateDevelop, integrateDevelopItem);
        this.registerMain(ActionIds.flowReleaseFinish, releaseFinishItem);
        this.registerMain(ActionIds.flowReleaseStart, releaseStartItem);
        this.registerMain(ActionIds.flowSupportStart, supportStartItem);
        this.registerMain(ActionIds.flowContext, new GitFlowMenuItem(node, flowConfigureItem, featureFinishItem, featureStartItem, hotfixFinishItem, hotfixStartItem, integrateDevelopItem, releaseFinishItem, releaseStartItem, supportStartItem));
        this.createAndRegister(ActionIds.remoteAdd, new ConfigureRemoteAction(context, commandHandler, norteRex.getSettingsStore()), node);
        this.createAndRegister(ActionIds.remoteCopyUrl, new CopyRemoteUrlAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.remoteProperties, new EditRemoteAction(context, commandHandler, appModel.getWorkspace()), node);
        this.createAndRegister(ActionIds.remoteDelete, new RemoteDeleteAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.remoteRename, new RenameRemoteAction(context, commandHandler), node);
        // The first two items differ only in the final boolean of PullAction. All three are
        // registered under their own ids and also passed into the PullCommand registered under
        // fetch.
        BindableItem fetchItem = new BindableItem(new PullAction(context, commandHandler, appModel.getRemoteSettings(), projectSettings.getPreferencesStore(), true), node);
        BindableItem fetchAllItem = new BindableItem(new PullAction(context, commandHandler, appModel.getRemoteSettings(), projectSettings.getPreferencesStore(), false), node);
        BindableItem fetchMoreItem = new BindableItem(new FetchRemoteAction(context, commandHandler), node);
        this.registerMain(ActionIds.remoteFetch, fetchItem);
        this.registerMain(ActionIds.remoteFetchAll, fetchAllItem);
        this.registerMain(ActionIds.remoteFetchMore, fetchMoreItem);
        this.createAndRegister(ActionIds.fetch, new PullCommand(fetchItem, fetchAllItem, fetchMoreItem, context, commandHandler, appModel.getRemoteSettings(), projectSettings.getPreferencesStore(), appModel.getLicense().getType()), node);
        // The same push-to item is registered under pushTo and passed into PushAction together
        // with the Gerrit push item.
        BindableItem pushToItem = new BindableItem(new PushToRemoteHandler(projectSettings, context, commandHandler), node);
        this.createAndRegister(ActionIds.push, new PushAction(pushToItem, gerritPushItem, projectSettings, context, commandHandler), node);
        this.registerMain(ActionIds.pushTo, pushToItem);
        // Under the flag the Gerrit item gets an id in mainRegistry; otherwise it goes to
        // sideRegistry through add, which takes no id. In both cases it is also added to
        // peerRegistry further down.
        if (MainMenuFactory.pushToGerritEnabled) {
            this.registerMain(ActionIds.pushToGerrit, gerritPushItem);
        } else {
            this.sideRegistry.add(gerritPushItem);
        }

        this.registerMain(ActionIds.pushCommits, new RepositoryPushCommitsAction(netProvider, node, context, commandHandler));
        this.createAndRegister(ActionIds.setDepth, new SetDepthHandler(context, commandHandler), node);
        // SyncRepositoriesAction is given lockHolder. reset() fires a change on that listener with a null
        // argument.
        this.createAndRegister(ActionIds.sync, new SyncRepositoriesAction(projectSettings, context, commandHandler, appModel.getRemoteSettings(), norteRex.getChangeRegistry(), this.lockHolder), node);
        this.createAndRegister(ActionIds.lfsInstall, new LfsInstallAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.lfsPrune, new LfsPruneAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.lfsTrack, new LfsTrackMenuAction(context, commandHandler), node);
        // Lock and unlock use one class; the boolean (false for lock, true for unlock) picks the
        // mode.
        this.createAndRegister(ActionIds.lfsLock, new LfsLockAction(context, commandHandler, false), node);
        this.createAndRegister(ActionIds.lfsUnlock, new LfsLockAction(context, commandHandler, true), node);
        this.createAndRegister(ActionIds.assumeUnchangedToggle, new AssumeUnchangedAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.clean, new CleanAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.commit, commitOperation, node);
        this.createAndRegister(ActionIds.delete, new DeleteFilesCommand(context, commandHandler), node);
        this.createAndRegister(ActionIds.discard, new DiscardCommand(showChangesAction, itemNamer, context, commandHandler), node);
        this.createAndRegister(ActionIds.localGc, new GarbageCollectHandler(context, commandHandler), node);
        this.createAndRegister(ActionIds.ignore, new IgnoreCommand(context, commandHandler), node);
        this.createAndRegister(ActionIds.ignoreReveal, new IgnoreFileCommand(norteRex.editorContext(), refreshListener, context, commandHandler), node);
        // One index-editor action is registered under indexEditor. A second one, built with node
        // by createWithCleanup, is added directly to the compare view.
        this.createAndRegister(ActionIds.indexEditor, EditInIndexAction.create(projectSettings.getExternalDiffSupport(), compareView, context, commandHandler), node);
        compareView.addAction(EditInIndexAction.createWithCleanup(projectSettings.getExternalDiffSupport(), compareView, context, commandHandler, node));
        this.createAndRegister(ActionIds.remove, new RemoveAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.rename, new RenameAction(context, commandHandler), node);
        // The boolean separates the plain reset (false) from the advanced one (true); both read
        // per-root log settings through logRootSettings.
        this.registerMain(ActionIds.reset, new ResetToCommitCommand(false, node, cacheProvider, viewContext, context, commandHandler, logRootSettings));
        this.registerMain(ActionIds.resetAdvanced, new ResetToCommitCommand(true, node, cacheProvider, viewContext, context, commandHandler, logRootSettings));
        // Ours and theirs are created with true here; the false variants go into the local
        // registry given to the compare view.
        this.createAndRegister(ActionIds.resolveOurs, ConflictResolveAction2.createOurs(true, context, commandHandler), node);
        this.createAndRegister(ActionIds.resolveTheirs, ConflictResolveAction2.createTheirs(true, context, commandHandler), node);
        this.createAndRegister(ActionIds.resolveRecreateConflict, ConflictResolveAction2.createUnequal(context, commandHandler), node);
        this.createAndRegister(ActionIds.skipWorkTree, new SkipWorktreeAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.fixCaseChange, new FixCaseChangeAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.stage, new RepositoryStageAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.stashApply, new RepositoryStashApplyAction(context, commandHandler, node), node);
        this.createAndRegister(ActionIds.stashDrop, new DropSelectedStashesAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.stashRename, new StashRenameAction(context, commandHandler), node);
        // The same instance is registered under stashSaveSelection and passed into the stash menu
        // action.
        StashSelectionAction stashSelectionAction = new StashSelectionAction(context, commandHandler);
        this.createAndRegister(ActionIds.stashSave, new StashMenuAction(stashSelectionAction, norteRex.getGlobalStashSettings(), context, commandHandler, node), node);
        this.createAndRegister(ActionIds.stashSaveSelection, stashSelectionAction, node);
        this.createAndRegister(ActionIds.undoLastCommit, new RepositoryUndoLastCommitAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.unstage, new RepositoryUnstageAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.rewriteTextFile, new RewriteTextFilesAction(norteRex.getFileSupport(), norteRex.getFileCacheOther(), context, commandHandler), node);
        this.createAndRegister(ActionIds.worktreeAdd, new AddWorktreeAction(repositoryHistory, context, commandHandler), node);
        this.createAndRegister(ActionIds.worktreePrune, new PruneWorktreesAction(repositoryHistory, context, commandHandler), node);
        this.createAndRegister(ActionIds.worktreeRemove, new RemoveWorktreeAction(repositoryHistory, context, commandHandler), node);
        // The compare view and the commit presenter register their own actions into mainRegistry
        // with the same callback.
        compareView.bindAllActions(this.mainRegistry, callback, conflictHandler);
        commitPresenter.installUi(this.mainRegistry, callback, frame.getShell());
        // The refresh action and the three compare-mode models come from the compare view and are
        // bound to preview ids.
        this.registerMain(ActionIds.previewRefresh, compareView.getRefreshAction());
        this.registerMain(ActionIds.previewCompareAutomatic, compareView.getAutoSelectModel());
        this.registerMain(ActionIds.previewCompareHeadVsIndex, compareView.getHeadModel());
        this.registerMain(ActionIds.previewCompareIndexVsWT, compareView.getWorkingTreeModel());
        // Clone uses the frame, node and subtree settings; repositorySettings gets the instance
        // built earlier.
        this.registerMain(ActionIds.repositoryClone, CloneRepositoryAction.create(frame, node, norteRex.getSubtreeSettings()));
        this.createAndRegister(ActionIds.repositorySettings, repositorySettingsAction, node);
        // The two config-edit entries differ only in the factory: create or createForced.
        this.createAndRegister(ActionIds.repositoryEditConfig, GitConfigEditAction.create(norteRex.editorContext(), appModel.getSettings().getGitSettings(), refreshListener, context, commandHandler), node);
        this.createAndRegister(ActionIds.repositoryEditConfigUser, GitConfigEditAction.createForced(norteRex.editorContext(), appModel.getSettings().getGitSettings(), refreshListener, context, commandHandler), node);
        this.registerMain(ActionIds.repositoryAdd, new AddOrCreateRepositoryAction(frame, norteRex.opener()));
        // The three review actions are registered only when the review license check passes;
        // without it their ids stay unbound.
        if (norteRex.getReviewLicense().isReviewLicensed()) {
            this.registerMain(ActionIds.reviewConfigure, new ConfigureReviewAction(norteRex, node, context));
            this.registerMain(ActionIds.reviewPullRequestCreate, new ReviewCommentFilter(reviewProvider, node, context, commandHandler, norteRex));
            this.registerMain(ActionIds.reviewSync, new LicenseFilterHandler(reviewProvider, node, context));
        }

        // The three bisect actions come from one factory class and share node and context.
        this.registerMain(ActionIds.bisectStart, BisectActions.start(node, context));
        this.registerMain(ActionIds.bisectGood, BisectActions.good(node, context));
        this.registerMain(ActionIds.bisectBad, BisectActions.bad(node, context));
        this.registerMain(ActionIds.annotate, new AnnotateAction(node, norteRex, context, commandHandler));
        this.registerMain(ActionIds.investigate, new BlameOpener(node, context, commandHandler, compareView, norteRex));
        this.createAndRegister(ActionIds.conflictSolver, new ConflictSolverHandler(projectSettings.getConflictResolver(), context, commandHandler), node);
        this.registerMain(ActionIds.showChanges, new RepositoryShowChangesAction(node, showChangesAction, context, commandHandler));
        this.registerMain(ActionIds.log, LogSelectionAction.create(norteRex.getLogWindowOpener(), node, context, commandHandler));
        this.createAndRegister(ActionIds.open, new OpenSelectedFilesAction(projectSettings.getContentMerger(), context, commandHandler), node);
        this.createAndRegister(ActionIds.submoduleRegister, new SubmoduleAddHandler(context, commandHandler, projectSettings, norteRex.getSubtreeSettings()), node);
        this.createAndRegister(ActionIds.submoduleDeactivate, new DeactivateSubmoduleAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.submoduleDeinit, new SubmoduleDeinitAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.submoduleInit, new RepositorySubmoduleInitAction(context, commandHandler, itemNamer), node);
        this.createAndRegister(ActionIds.submoduleReset, new SubmoduleReset(context, commandHandler), node);
        this.createAndRegister(ActionIds.submoduleSync, new SubmoduleSyncAction(context, commandHandler), node);
        this.createAndRegister(ActionIds.submoduleUnregister, new SubmoduleUnregisterAction(context, commandHandler), node);
        // Refresh is bound to the refresh manager that also backs refreshListener.
        this.registerMain(ActionIds.refresh, new RefreshSelectedRepositoriesAction(node, refreshManager));
        this.registerMain(ActionIds.viewFromSubmodules, BooleanSettingAction.secondFlag(viewSettings, node, treeController));
        this.registerMain(ActionIds.viewSkipped, BooleanSettingAction.fifthFlag(viewSettings, node, treeController));
        this.registerMain(ActionIds.viewUnchangedAssumed, BooleanSettingAction.eighthFlag(viewSettings, node, treeController));
        // This entry's handler comes from the SplitFilesPanel passed as logPreferences.
        this.registerMain(ActionIds.viewSeparateWtAndIndex, logPreferences.createSelectionHandler());
        this.registerMain(ActionIds.windowMaximizeRestore, layoutPanel.createMaximizeAction());
        this.registerMain(ActionIds.windowLayoutSetMain, layoutPanel.createLayoutAction("main"));
        this.registerMain(ActionIds.windowLayoutSetReview, layoutPanel.createLayoutAction("review"));
        this.registerMain(BaseWindow.MAXIMIZE, frame.getZoomAction());
        this.registerMain(BaseWindow.MINIMIZE, frame.getMinimizeAction());
        // Full screen is registered only when BaseWindow reports support for it.
        if (BaseWindow.FULL_SCREEN_SUPPORTED) {
            this.registerMain(BaseWindow.FULL_SCREEN, frame.getFullScreenAction());
        }

        this.registerMain(ActionIds.windowLayoutReset, layoutPanel.createResetAction());
        this.registerMain(ActionIds.windowHideView, layoutPanel.createHideAction());
        // Each show-view action is built from a view key string; windowJournal uses the "outgoing"
        // key.
        this.registerMain(ActionIds.windowBranches, layoutPanel.createShowViewAction("branches"));
        this.registerMain(ActionIds.windowChanges, layoutPanel.createShowViewAction("changes"));
        this.registerMain(ActionIds.windowCommit, layoutPanel.createShowViewAction("message"));
        this.registerMain(ActionIds.windowDirectories, layoutPanel.createShowViewAction("directories"));
        this.registerMain(ActionIds.windowFiles, layoutPanel.createShowViewAction("files"));
        this.registerMain(ActionIds.windowOutput, layoutPanel.createShowViewAction("output"));
        this.registerMain(ActionIds.windowJournal, layoutPanel.createShowViewAction("outgoing"));
        // The panel sees the main registry through ExtraItemsAdapter. It yields two search
        // listeners, created with 0 and 1, bound to findObject and to the find-action key.
        FindObjectPanel findObjectPanel = FindObjectPanel.create(new ExtraItemsAdapter(this.getMainRegistry(), itemNamer, toolMenuBuilder), node, norteRex.getLogWindowOpener(), repositoryHistory, context, commandHandler);
        this.registerMain(ActionIds.findObject, findObjectPanel.createSearchListener(0));
        this.registerMain(FindActionContribution.findActionKey, findObjectPanel.createSearchListener(1));
        // From here on, sideRegistry receives its own actions for ids that are already bound in
        // mainRegistry, mostly built with the same shared helpers or with false flags.
        this.addToSideRegistry(ActionIds.merge, new BindableItem(new MergeCondition(mergeActions, context, commandHandler), node));
        this.addToSideRegistry(ActionIds.fastForward, new FastForwardAction(mergeActions, node, context, commandHandler));
        this.addToSideRegistry(ActionIds.rebaseHeadTo, new RebaseCommandHandler(node, context, commandHandler));
        this.addToSideRegistry(ActionIds.checkout, new CheckoutCommand(new CheckoutController(context, commandHandler, repositoryStore), node, context, commandHandler));
        this.addToSideRegistry(ActionIds.flowFeatureFinish, new BindableItem(new FlowFinishHandler(context, commandHandler, featureFinisher, false), node));
        this.addToSideRegistry(ActionIds.flowIntegrateDevelop, new BindableItem(new FlowActionPolicy(integrateRunner, context, commandHandler), node));
        this.addToSideRegistry(ActionIds.flowFeatureStart, new BindableItem(new FlowStartFeatureAction(context, commandHandler, false), node));
        this.addToSideRegistry(ActionIds.flowHotfixFinish, new BindableItem(new HotfixPanel(context, commandHandler, false), node));
        this.addToSideRegistry(ActionIds.flowHotfixStart, new BindableItem(new StartHotfixAction(context, commandHandler, false), node));
        this.addToSideRegistry(ActionIds.flowReleaseFinish, new BindableItem(new FlowFinishReleaseAction(context, commandHandler, false), node));
        this.addToSideRegistry(ActionIds.flowReleaseStart, new BindableItem(new FlowStartReleaseAction(context, commandHandler, false), node));
        this.addToSideRegistry(ActionIds.flowSupportStart, new BindableItem(new SupportFlowAction(context, commandHandler, false), node));
        this.addToSideRegistry(ActionIds.reset, new BindableItem(new ResetToCommitAction(false, context, commandHandler), node));
        this.addToSideRegistry(ActionIds.resetAdvanced, new BindableItem(new ResetToCommitAction(true, context, commandHandler), node));
        this.addToSideRegistry(ActionIds.log, new ShowContentInLogAction(norteRex.getLogWindowOpener(), node, context, commandHandler));
        this.addToSideRegistry(ActionIds.push, new BindableItem(new PullTrackingAction(projectSettings, context, commandHandler), node));
        this.addToSideRegistry(ActionIds.copyCommitMessage, new CopyRefMessageAction(node, context, commandHandler));
        this.addToSideRegistry(ActionIds.copyCommitId, new CopyRefsAction(node, context, commandHandler));
        this.addToSideRegistry(ActionIds.fetch, new BindableItem(new FetchTrackingAction(context, commandHandler, appModel.getRemoteSettings(), projectSettings.getPreferencesStore()), node));
        // The branch panel registers its own actions through registerMain, so they also get
        // this.callback, and it receives mainRegistry as well.
        branchPanel.bindActions((BiConsumer<ActionEvent, Action>) this::registerMain, this.mainRegistry);
        // otherRegistry gets commit-oriented variants for ids already used in the main and side
        // registries.
        this.addToOtherRegistry(ActionIds.log, new CommitLogAction(node, context, commandHandler, norteRex.getLogWindowOpener()));
        this.addToOtherRegistry(ActionIds.fixup, new CommitMessageUpdater(node, layoutPanel, context, commandHandler));
        this.addToOtherRegistry(ActionIds.reset, new ResetCommitMenuAction(false, node, context, commandHandler));
        this.addToOtherRegistry(ActionIds.resetAdvanced, new ResetCommitMenuAction(true, node, context, commandHandler));
        this.addToOtherRegistry(ActionIds.checkout, new JournalCheckoutAction(node, context, commandHandler));
        this.addToOtherRegistry(ActionIds.merge, new MergeJournalAction(mergeActions, node, context, commandHandler));
        this.addToOtherRegistry(ActionIds.cherryPick, new CherryPickJournalAction(node, context, commandHandler));
        this.addToOtherRegistry(ActionIds.revert, new RevertCommitsAction(node, context, commandHandler));
        this.addToOtherRegistry(ActionIds.rebaseHeadTo, new RebaseHeadOntoCommitAction(node, context, commandHandler));
        this.addToOtherRegistry(ActionIds.branchAdd, new AddBranchAtCommitHandler(node, context, commandHandler));
        this.addToOtherRegistry(ActionIds.branchAddTag, new TagCommitAction(node, context, commandHandler));
        this.addToOtherRegistry(ActionIds.editCommitAuthor, new HistoryEditAuthorAction(node, context, commandHandler, commitEditHelper));
        this.addToOtherRegistry(ActionIds.editCommitMessage, new HistoryEditMessageAction(node, context, commandHandler, commitEditHelper));
        // Gerrit push is added to the peer registry without an id, whatever the value of the
        // Gerrit flag above.
        this.peerRegistry.add(gerritPushItem);
        // This registry is not stored in a field; only the compare view holds it through
        // setDiffListener. It is therefore left out of getAllKeys.
        ActionRegistryImpl localRegistry = new ActionRegistryImpl(this.mainRegistry);
        // These are the false variants of ours and theirs. The stage id is bound here to marking a
        // conflict as resolved instead of the normal stage action.
        localRegistry.register(ActionIds.resolveOurs, new BindableItem(ConflictResolveAction2.createOurs(false, context, commandHandler), node), callback);
        localRegistry.register(ActionIds.resolveTheirs, new BindableItem(ConflictResolveAction2.createTheirs(false, context, commandHandler), node), callback);
        localRegistry.register(ActionIds.stage, new BindableItem(new MarkConflictResolvedAction(context, commandHandler), node), callback);
        compareView.setDiffListener(localRegistry);
    }

    /**
     * Each getter returns the live registry filled by the constructor, typed as the ActionRegistry
     * interface.
     */
    public ActionRegistry getMainRegistry() {
        return this.mainRegistry;
    }

    public ActionRegistry getPeerRegistry() {
        return this.peerRegistry;
    }

    public ActionRegistry getSideRegistry() {
        return this.sideRegistry;
    }

    public ActionRegistry getOtherRegistry() {
        return this.otherRegistry;
    }

    /**
     * Notifies lockHolder's listeners with a null argument. SyncRepositoriesAction was given lockHolder when
     * it was built.
     */
    public void reset() {
        this.lockHolder.fireChanged((Object)null);
    }

    /**
     * Gathers getActions() from the main, side, other and peer registries into a new HashSet, so
     * entries reported by more than one registry appear once. The local registry given to the
     * compare view is not included.
     */
    public Collection getAllKeys() {
        Set keys = new HashSet<>();
        keys.addAll(this.mainRegistry.getActions());
        keys.addAll(this.sideRegistry.getActions());
        keys.addAll(this.otherRegistry.getActions());
        keys.addAll(this.peerRegistry.getActions());
        return keys;
    }

    /**
     * Returns the toolbar section that was also registered under viewToolBar.
     */
    public CollapsibleSection getSettingsSupplier() {
        return this.settingsSupplier;
    }

    /**
     * Files the action in mainRegistry with the stored callback; the constructor also passes this
     * method to the branch panel as a BiConsumer.
     */
    private void registerMain(ActionEvent id, Action action) {
        this.mainRegistry.register(id, action, this.callback);
    }

    /**
     * Same as registerMain, but files the action in sideRegistry.
     */
    private void addToSideRegistry(@NotNull ActionEvent id, @NotNull Action action) {
        this.sideRegistry.register(id, action, this.callback);
    }

    /**
     * Same as registerMain, but files the action in otherRegistry.
     */
    private void addToOtherRegistry(@NotNull ActionEvent id, @NotNull Action action) {
        this.otherRegistry.register(id, action, this.callback);
    }

    /**
     * Same as registerMain, but files the action in peerRegistry.
     */
    private void addToPeerRegistry(ActionEvent id, Action action) {
        this.peerRegistry.register(id, action, this.callback);
    }

    /**
     * Binds the action to the given node through a BindableItem, registers that item in
     * mainRegistry and returns it.
     */
    private Action createAndRegister(ActionEvent id, RepositoryActionBase action, @NotNull BranchNode3 node) {
        BindableItem item = new BindableItem(action, node);
        this.registerMain(id, item);
        return item;
    }
}
