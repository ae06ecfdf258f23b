/*
 * Builds the main window's menu bar, toolbars and context-menu fillers from action ids, and
 * registers each id in an action registrar as it places it. The public static builders each return
 * one menu or toolbar and touch no instance state: they use only their arguments, the platform
 * check and the flags. The constructor calls them through createMenuBar on its own
 * ShortcutRegistry. It then adds the square and hamburger menus, gathers the menu bar's paths for
 * projectNames, and keeps the Changes hamburger menu for the changes toolbar. Four static flags,
 * read once at class load, decide whether a few optional items appear. Methods taking an
 * ActionRegistry look ids up in that registry, not in the factory's own registrar.
 */
package norterex;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.Icons;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class MainMenuFactory
{
  /**
   * Read once, when the class is initialized, so later changes to the property do not reach menus
   * built afterwards. buildHistoryMenu tests this field, not the property, and when it is true it
   * adds Push to Gerrit right after Push To.
   */
  public static final boolean pushToGerritEnabled = new PushToGerritMenuProperty().getValueSynchronized();

  /**
   * Fixed at class initialization like the flag above; when true, buildChangesMenu adds Stage All
   * directly after Stage, with the same icon.
   */
  public static final boolean stageAllEnabled = new StageAllProperty().getValueSynchronized();

  /**
   * Fixed at class initialization; when true, buildChangesMenu adds Unstage All directly after
   * Unstage, with the same icon.
   */
  public static final boolean unstageAllEnabled = new UnstageAllProperty().getValueSynchronized();

  /**
   * Package-private, unlike the three flags above, and fixed the same way when the class is
   * initialized.
   */
  static final boolean historyActionsEnabled = new AdvancedFileStatesProp().getValueSynchronized();

  /**
   * Created by the constructor and passed to every builder it calls. The menu bar ids, the square
   * Repositories menu, the Changes hamburger menu and the five key-bound ids therefore all land in
   * this one registrar. getActions returns this same object, not a copy.
   */
  private final ShortcutRegistry actions;

  /**
   * Read only in createMenuBar, to decide whether the Review menu is registered. It must be
   * assigned before createMenuBar runs, which the constructor's order ensures.
   */
  private final ReviewLicenseInfo license;

  /**
   * Names the ids passed to addActionItem in the instance builders. createMenuBar reads this
   * field, so it too must be set before that call.
   */
  private final ActionNamer context;

  /**
   * Built once in the constructor. Later steps there still attach the square Repositories menu and
   * the Changes hamburger menu to it.
   */
  private final MenuBarModel menuBar;

  /**
   * Set by createSearchToolbar and returned by getToolbar; it is separate from the toolbars the
   * static toolbar builders return.
   */
  private final ToolbarModel toolbar;

  /**
   * Maps an action id to the text MenuPathVisitor.collectPaths stored for the menu bar. An id
   * missing from that map yields null, as Map.get does.
   */
  private final MenuItemNamer projectNames;

  /**
   * The Changes hamburger menu. createChangesToolbarFiller hands it a new ChangesMenuHandler each
   * time a host builds its options menu.
   */
  private final MenuModel popupMenu;

  /**
   * The first and last entries depend on the platform. On macOS, New Window leads the menu and
   * Exit is left out. Elsewhere Exit ends it and buildWindowMenu takes New Window instead. Items
   * added by addActionItem get their name through context; those added by addActionItemWithLabel
   * get the string passed in. setIconAndText is chained onto the returned item for entries that
   * also carry an icon and a short text.
   */
  public static MenuModel createRepositoryMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel repositoriesMenu = new MenuModel(Flags.repositoryMenu());

    if (Platform2.isMacOs())
      addNewWindowItem(repositoriesMenu, actions, context);

    repositoriesMenu.addActionItem(ActionIds.openWorkingTree, context, actions);
    repositoriesMenu.addActionItem(ActionIds.openRootLog, context, actions);
    // Add or Create takes its label from AddOrCreateRepositoryTexts instead of the namer, but gets
    // its icon and short texts like Clone and Search below.
    repositoriesMenu.addActionItemWithLabel(ActionIds.repositoryAdd, AddOrCreateRepositoryTexts.addOrCreateLabel(), actions).setIconAndText(Icons.getAddRepoImage(), "Add or Create", "Add or create a new repository.");
    repositoriesMenu.addActionItem(ActionIds.repositoryAddGroup, context, actions);
    repositoriesMenu.addActionItem(ActionIds.repositoryClone, context, actions).setIconAndText(Icons.getCloneImage(), "Clone", "Clone a new repository.");
    repositoriesMenu.addActionItem(ActionIds.repositorySearch, context, actions).setIconAndText(Icons.getSearchReposImage(), "Search", "Search for existing repositories.");
    repositoriesMenu.addActionItemWithLabel(ActionIds.repositoryClose, "Close Repository", actions);

    repositoriesMenu.addSeparator();

    repositoriesMenu.addActionItem(ActionIds.worktreeAdd, context, actions);
    repositoriesMenu.addActionItem(ActionIds.worktreeRemove, context, actions);
    repositoriesMenu.addActionItem(ActionIds.worktreePrune, context, actions);

    repositoriesMenu.addSeparator();

    repositoriesMenu.addActionItem(ActionIds.repositorySettings, context, actions);
    // Edit Git Config is nested as a submenu holding the repository and user config items. It
    // comes right after Repository Settings and before the closing separator.
    repositoriesMenu.addMenu(buildEditConfigMenu(actions));

    repositoriesMenu.addSeparator();

    // FILE_CLOSE comes from BaseWindow rather than ActionIds, but is placed and named the same way
    // as the other items.
    repositoriesMenu.addActionItem(BaseWindow.FILE_CLOSE, context, actions);
    if (!Platform2.isMacOs())
      repositoriesMenu.addActionItem(ActionIds.exit, context, actions);

    return repositoriesMenu;
  }

  /**
   * Adds a hamburger menu titled Repositories with a single item. createMenuBar calls this only
   * after prune(), so the menu is added once that step has already run.
   */
  public static void addRepositoriesMenu(final MenuBarModel menuBuilder, final ActionRegistrar actions, final ActionNamer context)
  {
    menuBuilder.newHamburgerItem("Repositories").addActionItem(ActionIds.repositorySelectObsolete, context, actions);
  }

  /**
   * Three sort orders come first, then the grouping options. The three labels starting with two
   * spaces follow the path-grouping item directly, so their text is indented under it. The item
   * selecting obsolete local branches comes last.
   */
  public static void addBranchesMenu(final MenuBarModel menuBuilder, final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel branchesMenu = menuBuilder.newHamburgerItem("Branches");
    branchesMenu.addActionItem(ActionIds.branchesSortByName, context, actions);
    branchesMenu.addActionItem(ActionIds.branchesSortByNameReversed, context, actions);
    branchesMenu.addActionItem(ActionIds.branchesSortByTime, context, actions);
    branchesMenu.addActionItemWithLabel(ActionIds.branchesGitFlowRemoteOnly, "Show remote branches in their Git-Flow sections", actions);
    branchesMenu.addActionItemWithLabel(ActionIds.branchesSectionize, "Group tags and branches by path-like name (foo/bar)", actions);
    branchesMenu.addActionItemWithLabel(ActionIds.branchesSectionizeCompact, "  Except for single refs", actions);
    branchesMenu.addActionItemWithLabel(ActionIds.branchesSectionsBeforeRefs, "  Show groups first", actions);
    branchesMenu.addActionItemWithLabel(ActionIds.branchesSectionizeAfterLastSlash, "  After last slash", actions);
    branchesMenu.addActionItemWithLabel(ActionIds.branchesSelectObsolete, "Select Obsolete Local Branches", actions);
  }

  /**
   * Separators split the menu into groups: editing, staging, ignore and rename with the Resolve
   * submenu, index flags, commit, reset and rollback, LFS, discarding and deleting, stash, and
   * local gc. Only Stage All and Unstage All depend on flags; every other item is always added.
   */
  public static MenuModel buildChangesMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel changesMenu = new MenuModel(Flags.localMenu());
    changesMenu.addActionItem(ActionIds.editFile, context, actions);
    changesMenu.addActionItem(ActionIds.rewriteTextFile, context, actions);
    changesMenu.addSeparator();
    changesMenu.addActionItem(ActionIds.stage, context, actions).setIconAndText(Icons.getStageImage(), StageTexts.getLabel(), StageTexts.getDescription());
    // With the flag false, the menu goes straight from Stage to Unstage; with it true, Stage All
    // sits between them.
    if (MainMenuFactory.stageAllEnabled)
      changesMenu.addActionItem(ActionIds.stageAll, context, actions).setIconAndText(Icons.getStageImage(), "Stage All", "Store all working tree files in the index to prepare the next commit.");
    changesMenu.addActionItem(ActionIds.unstage, context, actions).setIconAndText(Icons.getUnstageImage(), UnstageTexts.getLabel(), UnstageTexts.getDescription());
    if (MainMenuFactory.unstageAllEnabled)
      changesMenu.addActionItem(ActionIds.unstageAll, context, actions).setIconAndText(Icons.getUnstageImage(), "Unstage All", "Remove all staged changes from index.");
    changesMenu.addActionItem(ActionIds.indexEditor, context, actions).setIconAndText(Icons.getIndexEditorImage(), "Index Editor", "Edit the Index state of the selected file, e.g. to decide which lines should be staged.");
    changesMenu.addSeparator();
    changesMenu.addActionItem(ActionIds.ignore, context, actions).setIconAndText(Icons.getIgnoreImage(), IgnoreStrings.ignoreLabel(), IgnoreStrings.ignoreTooltip());
    changesMenu.addActionItem(ActionIds.ignoreReveal, context, actions);
    changesMenu.addActionItem(ActionIds.rename, context, actions);

    // Built standalone with a fixed title and attached after Rename, so it ends the ignore group
    // instead of forming a group of its own.
    final MenuModel resolveMenu = new MenuModel("Resolve");
    resolveMenu.addActionItemWithLabel(ActionIds.resolveOurs, "Take Ours", actions);
    resolveMenu.addActionItemWithLabel(ActionIds.resolveTheirs, "Take Theirs", actions);
    resolveMenu.addActionItemWithLabel(ActionIds.resolveRecreateConflict, "Recreate Conflict", actions);
    changesMenu.addMenu(resolveMenu);

    changesMenu.addSeparator();
    changesMenu.addActionItem(ActionIds.assumeUnchangedToggle, context, actions);
    changesMenu.addActionItem(ActionIds.skipWorkTree, context, actions);
    changesMenu.addActionItem(ActionIds.fixCaseChange, context, actions);

    changesMenu.addSeparator();
    changesMenu.addActionItem(ActionIds.commit, context, actions).setIconAndText(Icons.getCommitImage(), CommitStrings.getCommitLabel(), CommitStrings.getCommitDescription());

    changesMenu.addSeparator();
    // Reset and Advanced Reset share one icon but use different ResetTexts for their short name
    // and description.
    changesMenu.addActionItem(ActionIds.reset, context, actions).setIconAndText(Icons.getResetImage(), ResetTexts.getName(), ResetTexts.getDescription());
    changesMenu.addActionItem(ActionIds.resetAdvanced, context, actions).setIconAndText(Icons.getResetImage(), ResetTexts.getAdvancedShortName(), ResetTexts.getKeepChangesDescription());
    changesMenu.addActionItem(ActionIds.rollbackTo, context, actions);
    changesMenu.addActionItem(ActionIds.undoLastCommit, context, actions);

    changesMenu.addSeparator();
    changesMenu.addMenu(buildLfsMenu(actions));

    changesMenu.addSeparator();
    changesMenu.addActionItem(ActionIds.discard, context, actions).setIconAndText(Icons.getDiscardImage(), DiscardLabels.getDiscardLabel(), DiscardLabels.getDiscardDescription());
    changesMenu.addActionItem(ActionIds.remove, context, actions).setIconAndText(Icons.getRemoveImage(), RemoveStrings.getName(), RemoveStrings.getDescription());
    changesMenu.addActionItem(ActionIds.delete, context, actions).setIconAndText(Icons.getFileDeleteImage(), DeleteMessages.getLabel(), DeleteMessages.getDescription());
    changesMenu.addActionItem(ActionIds.clean, context, actions);

    changesMenu.addSeparator();
    changesMenu.addActionItem(ActionIds.stashSave, context, actions).setIconAndText(Icons.getStashSaveImage(), StashTexts.saveStashLabel(), StashTexts.stashDescription());
    changesMenu.addActionItem(ActionIds.stashSaveSelection, context, actions);
    changesMenu.addActionItem(ActionIds.stashApply, context, actions).setIconAndText(Icons.getStashApplyImage(), StashTexts.applyActionLabel(), StashTexts.reapplyDescription());
    changesMenu.addActionItem(ActionIds.stashRename, context, actions);
    changesMenu.addActionItem(ActionIds.stashDrop, context, actions).setIconAndText(Icons.getStashDropImage(), StashTexts.dropActionLabel(), StashTexts.dropDescription());

    changesMenu.addSeparator();
    changesMenu.addActionItem(ActionIds.localGc, context, actions);

    return changesMenu;
  }

  /**
   * Groups run in this order: fetching, sync, pushing, remotes, the Submodule and Subtree
   * submenus, depth, and remote properties. Fetch, Fetch and Fetch All share the pull icon, and
   * the three push items share the push icon.
   */
  public static MenuModel buildHistoryMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel historyMenu = new MenuModel(Flags.historyMenuTitle());
    // The plain fetch id is shown with pull texts from PullStrings, while the two remote fetch
    // items below use RemoteTexts.
    historyMenu.addActionItem(ActionIds.fetch, context, actions).setIconAndText(Icons.getPullImage(), PullStrings.getPullLabelWithMnemonic(), PullStrings.getPullDescription());
    historyMenu.addActionItem(ActionIds.remoteFetch, context, actions).setIconAndText(Icons.getPullImage(), RemoteTexts.fetchLabel(), RemoteTexts.getFetchDescription());
    historyMenu.addActionItem(ActionIds.remoteFetchAll, context, actions).setIconAndText(Icons.getPullImage(), RemoteTexts.fetchAllLabel(), RemoteTexts.getFetchAllDescription());
    historyMenu.addActionItem(ActionIds.remoteFetchMore, context, actions);

    historyMenu.addSeparator();
    historyMenu.addActionItem(ActionIds.sync, context, actions).setIconAndText(Icons.getPushPullImage(), SyncStrings.getSyncLabel(), SyncStrings.getSyncDescription());

    historyMenu.addSeparator();
    historyMenu.addActionItem(ActionIds.push, context, actions).setIconAndText(Icons.getPushImage(), PushStrings.getPushTitle(), PushStrings.getPushDescription());
    historyMenu.addActionItem(ActionIds.pushTo, context, actions).setIconAndText(Icons.getPushImage(), PushStrings.getPushToTitle(), PushStrings.getPushToDescription());
    // Only with the static flag true. With it false, Push To is followed directly by Push Commits.
    if (MainMenuFactory.pushToGerritEnabled)
      historyMenu.addActionItem(ActionIds.pushToGerrit, context, actions).setIconAndText(Icons.getPushImage(), PushStrings.getPushGerritName(), PushStrings.getPushToGerritDescription());
    historyMenu.addActionItem(ActionIds.pushCommits, context, actions);

    historyMenu.addSeparator();
    historyMenu.addActionItemWithLabel(ActionIds.remoteAdd, RemoteTexts.addRemoteLabel(), actions);
    historyMenu.addActionItemWithLabel(ActionIds.remoteRename, RemoteTexts.renameRemoteLabel(), actions);
    historyMenu.addActionItemWithLabel(ActionIds.remoteDelete, RemoteTexts.deleteRemoteLabel(), actions);

    historyMenu.addSeparator();
    historyMenu.addMenu(buildSubmoduleMenu(actions, context));
    historyMenu.addMenu(buildSubtreeMenu(actions));

    historyMenu.addSeparator();
    historyMenu.addActionItem(ActionIds.setDepth, context, actions);

    // Copy URL is registered with its label but given no place in this menu, so the registrar
    // holds it while the History menu does not show it. It is the only item here that goes through
    // register directly rather than an add call.
    actions.register(ActionIds.remoteCopyUrl, RemoteTexts.copyUrlLabel());
    historyMenu.addActionItem(ActionIds.remoteProperties, context, actions);

    return historyMenu;
  }

  /**
   * General uses SettingsActions.GENERAL instead of an ActionIds constant. Export and import form
   * their own group, and Show Log Folder ends the menu.
   */
  public static MenuModel buildSettingsMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel settingsMenu = new MenuModel(Flags.settingsMenuTitle());
    settingsMenu.addActionItem(SettingsActions.GENERAL, context, actions);
    settingsMenu.addActionItem(ActionIds.settingsHostingProviders, context, actions);
    settingsMenu.addActionItem(ActionIds.settingsSshClient, context, actions);
    settingsMenu.addActionItem(ActionIds.settingsCommitSigning, context, actions);
    settingsMenu.addActionItem(ActionIds.settingsAiProviders, context, actions);
    settingsMenu.addActionItem(ActionIds.settingsResetWarnings, context, actions);

    settingsMenu.addSeparator();
    settingsMenu.addActionItem(ActionIds.settingsExport, context, actions);
    settingsMenu.addActionItem(ActionIds.settingsImport, context, actions);

    settingsMenu.addSeparator();
    settingsMenu.addActionItem(ActionIds.settingsShowLogFolder, context, actions);
    return settingsMenu;
  }

  /**
   * Builds the Help menu, in the order of the action names. Check for Updates and Register stand
   * here; License Agreement and About are left out on macOS, which shows them in its application
   * menu.
   */
  public static MenuModel buildHelpMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel helpMenu = new MenuModel("Help");
    helpMenu.addActionItem(FindActionContribution.findActionKey, context, actions);
    helpMenu.addActionItem(ActionIds.findObject, context, actions);
    helpMenu.addSeparator();
    helpMenu.addActionItem(ActionIds.mailingList, context, actions);
    helpMenu.addActionItem(ActionIds.openDocumentation, context, actions);
    helpMenu.addActionItem(ActionIds.openUserEcho, context, actions);
    helpMenu.addActionItem(ActionIds.contactSupport, context, actions);
    helpMenu.addSeparator();
    helpMenu.addActionItem(ActionIds.checkForNewVersion, context, actions);
    helpMenu.addActionItem(ActionIds.checkForLatestBuild, context, actions);
    helpMenu.addActionItem(ActionIds.register, context, actions);
    if (!Platform2.isMacOs())
    {
      helpMenu.addSeparator();
      helpMenu.addActionItem(ActionIds.licenseAgreement, context, actions);
      helpMenu.addActionItem(ActionIds.about, context, actions);
    }
    return helpMenu;
  }

  /**
   * The menu is always created and returned. When DebugFlags.isDebugMenuEnabled() is false it has
   * no items. The second block is nested inside the first, so its throw, crash and stress items
   * need both flags true. For example, with the debug menu on and updateCheckEnabled off, there
   * are three groups: diagnostics logging, file monitor logging, and heap dump with GC.
   */
  public static MenuModel buildAdvancedMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel advancedMenu = new MenuModel(Flags.getDebugMenuTitle());

    if (DebugFlags.isDebugMenuEnabled())
    {
      advancedMenu.addActionItem(ActionIds.debugCreateThreadDumps, context, actions);
      advancedMenu.addActionItem(ActionIds.debugLogOpenRepositories, context, actions);
      advancedMenu.addActionItem(ActionIds.debugEnableRefreshTraceLogging, context, actions);

      advancedMenu.addSeparator();
      advancedMenu.addActionItem(ActionIds.debugLogFileMonitorEvents, context, actions);
      advancedMenu.addActionItem(ActionIds.debugLogFileMonitorState, context, actions);

      advancedMenu.addSeparator();
      advancedMenu.addActionItem(ActionIds.debugCreateHeapDump, context, actions);
      advancedMenu.addActionItem(ActionIds.debugRunGc, context, actions);

      // Only reached when the debug menu is enabled. This flag alone adds the exception, native
      // crash, memory, endless-command and restart items.
      if (DebugFlags.updateCheckEnabled)
      {
        advancedMenu.addSeparator();
        advancedMenu.addActionItem(ActionIds.debugThrowVisibleException, context, actions);
        advancedMenu.addActionItem(ActionIds.debugThrowSilentException, context, actions);
        advancedMenu.addActionItem(ActionIds.debugThrowQAssertion, context, actions);
        advancedMenu.addActionItem(ActionIds.debugThrowNotNullParameterAnnotation, context, actions);
        advancedMenu.addActionItem(ActionIds.debugThrowNotNullReturnAnnotation, context, actions);
        advancedMenu.addActionItem(ActionIds.debugThrowOome, context, actions);
        advancedMenu.addActionItem(ActionIds.debugThrowSwtErrorNoMoreHandles, context, actions);
        advancedMenu.addActionItem(ActionIds.debugThrowSwtExceptionFromCallback, context, actions);
        advancedMenu.addActionItem(ActionIds.debugThrowMemoryMappedIOError, context, actions);

        advancedMenu.addSeparator();
        advancedMenu.addActionItem(ActionIds.debugNativeCrash, context, actions);
        advancedMenu.addActionItem(ActionIds.debugAllocateMemory, context, actions);
        advancedMenu.addActionItem(ActionIds.debugCreateNonDisposedSwtResource, context, actions);

        advancedMenu.addSeparator();
        advancedMenu.addActionItem(ActionIds.debugEndlessCommand, context, actions);
        advancedMenu.addActionItem(ActionIds.debugLockRepository, context, actions);
        advancedMenu.addActionItem(ActionIds.debugLogCreateEndlessTags, context, actions);
        advancedMenu.addActionItem(ActionIds.debugAccessHostingProviders, context, actions);
        advancedMenu.addActionItem(ActionIds.debugPeriodicalRefreshing, context, actions);
        advancedMenu.addActionItem(ActionIds.debugMarkTopCommitsWithAiMarker, context, actions);
        advancedMenu.addSeparator();
        // Restart ends the menu after its own separator, so it stays apart from the stress items
        // above.
        advancedMenu.addActionItem(ActionIds.debugRestart, context, actions);
      }
    }
    return advancedMenu;
  }

  /**
   * The Git-Flow submenu comes first, then checkout and Integrate Main, then merge, cherry-pick,
   * revert, Rebase and Bisect, fast-forward, Continue and Abort. After those come branch and tag
   * management, the commit editing group and the tracking items.
   */
  public static MenuModel buildIntegrationMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel integrationMenu = new MenuModel(Flags.branchMenu());
    integrationMenu.addMenu(buildGitFlowMenu(actions, context));
    integrationMenu.addActionItem(ActionIds.checkout, context, actions).setIconAndText(Icons.getCheckoutImage(), CheckoutTexts.getCheckoutLabel(), CheckoutTexts.getCheckoutDescription());
    // Integrate Main has fixed texts here. It shares its icon with the Git-Flow Integrate Develop
    // item.
    integrationMenu.addActionItem(ActionIds.integrateMain, context, actions).setIconAndText(Icons.getFeatureIntegrateImage(), "Integrate Main", "Integrate latest changes from the main branch");

    integrationMenu.addSeparator();
    integrationMenu.addActionItem(ActionIds.merge, context, actions).setIconAndText(Icons.getMergeImage(), MergeTexts.getLocalizedMergeName(), MergeTexts.getMergeDescription());
    integrationMenu.addActionItem(ActionIds.cherryPick, context, actions).setIconAndText(Icons.getCherryPickImage(), CherryPickStrings.getActionLabel(), CherryPickStrings.getSummary());
    integrationMenu.addActionItem(ActionIds.revert, context, actions).setIconAndText(Icons.getReverseMergeImage(), RevertTexts.getRevertLabel(), RevertTexts.getRevertTooltip());
    integrationMenu.addMenu(buildRebaseMenu(actions, context));
    integrationMenu.addMenu(buildBisectMenu(actions));
    integrationMenu.addActionItem(ActionIds.fastForward, context, actions);
    integrationMenu.addActionItemWithLabel(ActionIds.branchContinue, "Continue", actions);
    integrationMenu.addActionItemWithLabel(ActionIds.branchAbort, "Abort", actions);

    integrationMenu.addSeparator();
    integrationMenu.addActionItem(ActionIds.branchAdd, context, actions).setIconAndText(Icons.getBranchImage(), BranchDialogTexts.addBranchLabel(), BranchDialogTexts.addBranchTooltip());
    integrationMenu.addActionItem(ActionIds.branchAddTag, context, actions).setIconAndText(Icons.getTagImage(), BranchDialogTexts.addTagLabel(), BranchDialogTexts.addTagTooltip());
    integrationMenu.addActionItemWithLabel(ActionIds.branchRename, BranchDialogTexts.renameMenuLabel(), actions);
    integrationMenu.addActionItemWithLabel(ActionIds.branchDelete, BranchDialogTexts.deleteMenuLabel(), actions);
    // addMergeItems brings its own leading and trailing separators, so no separator is added here
    // before the tracking items.
    addMergeItems(integrationMenu, actions, context);
    integrationMenu.addActionItem(ActionIds.branchSetTracking, context, actions);
    integrationMenu.addActionItem(ActionIds.branchResetTracking, context, actions);
    return integrationMenu;
  }

  /**
   * Starts and ends with a separator, so it can sit between two groups without extra separators
   * from the caller. The first six ids appear in the same order in createLogContextMenu; Split and
   * Squash appear only here.
   */
  public static void addMergeItems(final MenuModel integrationMenu, final ActionRegistrar actions, final ActionNamer context)
  {
    integrationMenu.addSeparator();
    integrationMenu.addActionItem(ActionIds.rebaseStep, context, actions);
    integrationMenu.addActionItem(ActionIds.rebaseInteractive, context, actions);
    integrationMenu.addActionItem(ActionIds.rebaseSkip, context, actions);
    integrationMenu.addActionItem(ActionIds.modifyCommit, context, actions);
    integrationMenu.addActionItem(ActionIds.editCommitMessage, context, actions);
    integrationMenu.addActionItem(ActionIds.editCommitAuthor, context, actions);
    integrationMenu.addSeparator();
    integrationMenu.addActionItem(ActionIds.splitCommit, context, actions);
    integrationMenu.addActionItem(ActionIds.squashCommits, context, actions);
    integrationMenu.addSeparator();
  }

  /**
   * fromWorkingTree changes only the label of the Open item. With true the label is "Open from
   * Working Tree"; with false it comes from OpenManyFilesMessages. createMenuBar passes false, so
   * the menu bar uses the second. The other items are the same either way.
   */
  public static MenuModel buildOpenMenu(final ActionRegistrar actions, final boolean fromWorkingTree, final ActionNamer context)
  {
    final MenuModel openMenu = new MenuModel(Flags.openMenuTitle());

    final String openLabel = fromWorkingTree
      ? "Open from Working Tree"
      : OpenManyFilesMessages.getOpenLabel();
    openMenu.addActionItemWithLabel(ActionIds.open, openLabel, actions);
    openMenu.addActionItem(ActionIds.showChanges, context, actions).setIconAndText(Icons.getCompareImage(), ChangeLabels.changesLabel(), ChangeLabels.compareFileDescription());
    openMenu.addActionItem(ActionIds.compareWithWorkingTree, context, actions);
    openMenu.addActionItem(ActionIds.saveAs, context, actions);

    openMenu.addSeparator();
    // Conflict Solver takes its icon from ThreeWayMergeImages instead of Icons. It opens the group
    // with log, annotate and investigate.
    openMenu.addActionItem(ActionIds.conflictSolver, context, actions).setIconAndText(ThreeWayMergeImages.getSolverIcon(), "Conflict Solver", "Open the Conflict Solver (or configured external merge tool) to resolve conflicts.");
    openMenu.addActionItem(ActionIds.log, context, actions).setIconAndText(Icons.getLogImage(), "Log Selection", HistoryLabels.getFileDescription());
    openMenu.addActionItem(ActionIds.annotate, context, actions).setIconAndText(Icons.getAnnotateImage(), BlameTexts.getAnnotateLabel(), BlameTexts.getAnnotateDescription());
    openMenu.addActionItem(ActionIds.investigate, context, actions).setIconAndText(Icons.getDeepgitImage(), BlameTexts.getInvestigateLabel(), BlameTexts.getInvestigateDescription());

    return openMenu;
  }

  /**
   * Each flag adds or removes exactly one item. showCommit inserts stretch(false) and Commit after
   * Push; omitLog drops the repository Log item before Annotate. For example, omitLog true and
   * showCommit false gives Fetch, Sync, Push, stretch(true), Stage and so on, with Annotate
   * straight after the stretch(true) that follows Stash Apply. No registrar is passed, so this
   * method places ids without registering them.
   */
  public static ToolbarModel buildToolbarConfig(final boolean omitLog, final boolean showCommit)
  {
    final ToolbarModel toolbar = new ToolbarModel();
    toolbar.addItem(ActionIds.fetch);
    toolbar.addItem(ActionIds.sync);
    toolbar.addItem(ActionIds.push);
    // stretch(false) separates Commit from Push, and the unconditional stretch(true) below then
    // separates it from Stage.
    if (showCommit)
    {
      toolbar.addStretch(false);
      toolbar.addItem(ActionIds.commit);
    }
    toolbar.addStretch(true);
    toolbar.addItem(ActionIds.stage);
    toolbar.addItem(ActionIds.indexEditor);
    toolbar.addItem(ActionIds.unstage);
    toolbar.addStretch(false);
    toolbar.addItem(ActionIds.discard);
    toolbar.addStretch(false);
    toolbar.addItem(ActionIds.stashSave);
    toolbar.addItem(ActionIds.stashApply);
    toolbar.addStretch(true);
    if (!omitLog)
      toolbar.addItem(ActionIds.logRepository);
    toolbar.addItem(ActionIds.annotate);
    toolbar.addItem(ActionIds.investigate);
    toolbar.addStretch(true);
    // flowContext is the id buildGitFlowMenu registers without a menu entry, so this toolbar slot
    // uses the icon and texts given there.
    toolbar.addItem(ActionIds.flowContext);
    toolbar.addStretch(false);
    toolbar.addItem(ActionIds.merge);
    toolbar.addItem(ActionIds.rebaseHeadTo);
    return toolbar;
  }

  /**
   * Opens with stretch(true) and has no flag-dependent items: branch and tag creation, then
   * cherry-pick and revert, then annotate and investigate.
   */
  public static ToolbarModel buildDefaultToolbar()
  {
    final ToolbarModel toolbar = new ToolbarModel();
    toolbar.addStretch(true);
    toolbar.addItem(ActionIds.branchAdd);
    toolbar.addItem(ActionIds.branchAddTag);
    toolbar.addStretch(false);
    toolbar.addItem(ActionIds.cherryPick);
    toolbar.addItem(ActionIds.revert);
    toolbar.addStretch(true);
    toolbar.addItem(ActionIds.annotate);
    toolbar.addItem(ActionIds.investigate);
    return toolbar;
  }

  /**
   * createRepositoryMenu calls this only on macOS and buildWindowMenu only elsewhere, so when both
   * menus are built, exactly one of them holds New Window.
   */
  public static void addNewWindowItem(final MenuModel menu, final ActionRegistrar actions, final ActionNamer context)
  {
    menu.addActionItem(ActionIds.newWindow, context, actions);
  }

  /**
   * The square Repositories menu. Remove and Rename get their labels through UiStrings.ellipsize,
   * and Toggle Favorite has a fixed label. These five ids plus repositoryClose make up
   * getRepositoriesContextActions.
   */
  public static void addRepositoriesContextMenu(final MenuBarModel menuBuilder, final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel repositoriesMenu = menuBuilder.newSquareItem("Repositories");
    repositoriesMenu.addActionItemWithLabel(ActionIds.repositoryFavorite, "Toggle Favorite", actions);
    repositoriesMenu.addActionItem(ActionIds.repositoryOpen, context, actions);
    repositoriesMenu.addActionItem(ActionIds.repositoryOpenInNewWindow, context, actions);
    repositoriesMenu.addActionItemWithLabel(ActionIds.repositoryRemove, UiStrings.ellipsize("Remove"), actions);
    repositoriesMenu.addActionItemWithLabel(ActionIds.repositoryRename, UiStrings.ellipsize("Rename"), actions);
  }

  /**
   * Returns a new unmodifiable set on each call. Its six ids include repositoryClose, which this
   * class places in the Repository menu rather than the square one. Being a HashSet underneath,
   * the set has no defined iteration order.
   */
  public static Set getRepositoriesContextActions()
  {
    return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new ActionEvent[]{ActionIds.repositoryClose,
      ActionIds.repositoryFavorite, ActionIds.repositoryOpen, ActionIds.repositoryOpenInNewWindow,
      ActionIds.repositoryRemove, ActionIds.repositoryRename})));
  }

  /**
   * All four items get their text from BisectLabels, so no namer is needed, and the menu title
   * comes from the same class.
   */
  public static MenuModel buildBisectMenu(final ActionRegistrar actions)
  {
    final MenuModel menu = new MenuModel(BisectLabels.getBisectName());
    menu.addActionItemWithLabel(ActionIds.bisectStart, BisectLabels.getStartLabel(), actions);
    menu.addActionItemWithLabel(ActionIds.bisectGood, BisectLabels.getMarkGoodLabel(), actions);
    menu.addActionItemWithLabel(ActionIds.bisectBad, BisectLabels.getMarkBadLabel(), actions);
    menu.addActionItemWithLabel(ActionIds.bisectTryCommit, BisectLabels.getTryCommitLabel(), actions);
    return menu;
  }

  /**
   * Only Rebase HEAD To is named through context and gets an icon. The two conflict-conversion
   * items are labelled by RebaseStrings.
   */
  public static MenuModel buildRebaseMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel menu = new MenuModel("Rebase");
    menu.addActionItem(ActionIds.rebaseHeadTo, context, actions).setIconAndText(Icons.getRebaseImage(), RebaseStrings.getRebaseButtonLabel(), RebaseStrings.getRebaseDescription());
    menu.addActionItemWithLabel(ActionIds.rebaseConflictToMerge, RebaseStrings.getConflictToMergeLabel(), actions);
    menu.addActionItemWithLabel(ActionIds.rebaseConflictToRebase, RebaseStrings.getConflictToRebaseLabel(), actions);
    return menu;
  }

  /**
   * The order of steps matters. license and context must be assigned before createMenuBar, which
   * reads both fields. menuBar must exist before the square Repositories menu is attached.
   * collectPaths is called before addChangesMenu and the changes context items, so the Changes
   * hamburger menu is not yet on the menu bar when the paths are gathered. A null context would
   * throw a NullPointerException at the latest in the loop calling context.nameOf.
   */
  public MainMenuFactory(@NotNull final ReviewLicenseInfo license, final ActionNamer context)
  {
    this.actions = new ShortcutRegistry();
    this.license = license;
    this.context = context;
    // Builds every top-level menu into this.actions. This is the call that needs license and
    // context already set.
    this.menuBar = this.createMenuBar(this.actions);
    this.toolbar = this.createSearchToolbar();
    // Attaches the square Repositories menu once the menu bar exists, outside createMenuBar.
    addRepositoriesContextMenu(this.menuBar, this.actions, context);
    // Registers options on the same registrar before the path map is collected below.
    AiCommitMessageManager.registerOptions(this.actions);
    // Bound to keys, the toolbar and context menus of the main window, without a menu bar item.
    for (final ActionEvent id : new ActionEvent[] {ActionIds.clearOutput, ActionIds.configureToolbar, ActionIds.selectDirectory, ActionIds.selectRoot, ActionIds.fixup})
      this.actions.register(id, context.nameOf(id));
    // Menu item titles of the menu bar, looked up by action id
    final Map map = MenuPathVisitor.collectPaths(this.menuBar, this.actions, "project");
    // The lambda captures the map and casts each stored value to String on lookup; an id the map
    // lacks returns null.
    this.projectNames = id -> (String) map.get(id);
    // Runs after the path collection above, so the Changes hamburger items were not on the menu
    // bar when collectPaths ran. The returned menu is kept for createChangesToolbarFiller.
    this.popupMenu = this.addChangesMenu(this.menuBar, this.actions);
    // The last step: it adds the changes context menu items to the same registrar, passing true as
    // the first argument.
    ChangesActions.addContextMenuItems(true, this.actions, context);
  }

  /**
   * Returns a fresh unmodifiable set on each call, built from fixed ids without reading any field.
   * It lists ids whether or not the current menu bar holds them. For example, preferences and exit
   * are included although buildEditMenu and createRepositoryMenu leave them out on macOS, and the
   * debug ids are included even when buildAdvancedMenu adds none.
   */
  public Set getRestrictedActions()
  {
    final Set set = new HashSet<>();
    set.add(ActionIds.register);
    set.add(ActionIds.settingsResetWarnings);
    set.add(ActionIds.debugAllocateMemory);
    set.add(ActionIds.debugCreateThreadDumps);
    set.add(ActionIds.debugCreateHeapDump);
    set.add(ActionIds.debugEnableRefreshTraceLogging);
    set.add(ActionIds.debugEndlessCommand);
    set.add(ActionIds.debugLogOpenRepositories);
    set.add(ActionIds.debugLogFileMonitorEvents);
    set.add(ActionIds.debugLogFileMonitorState);
    set.add(ActionIds.debugRunGc);
    set.add(ActionIds.debugThrowVisibleException);
    set.add(ActionIds.debugThrowSilentException);
    set.add(ActionIds.openWorkingTree);
    set.add(ActionIds.openRootLog);
    set.add(ActionIds.exit);
    set.add(ActionIds.checkForNewVersion);
    set.add(ActionIds.settingsSshClient);
    set.add(ActionIds.preferences);
    return Collections.unmodifiableSet(set);
  }

  @NotNull
  public ShortcutRegistry getActions()
  {
    return this.actions;
  }

  @NotNull
  public MenuBarModel getMenuBar()
  {
    return this.menuBar;
  }

  @NotNull
  public MenuItemNamer getProjectNames()
  {
    return this.projectNames;
  }

  @NotNull
  public ToolbarModel getToolbar()
  {
    return this.toolbar;
  }

  /**
   * The preview toolbar is built once per call and shared by every host the returned content is
   * applied to. Each application binds its items to actionProvider and installs an options
   * callback. That callback wraps the menu passed in with a new ChangesMenuHandler and hands it to
   * popupMenu, which the constructor always sets, since the field is final.
   */
  public PanelContent createChangesToolbarFiller(final ActionRegistry actionProvider)
  {
    final ToolbarModel previewToolbar = new ToolbarModel();
    // A stretch(false) comes before and after Reload, so Reload stands alone ahead of the
    // navigation items from CompareActions.
    previewToolbar.addStretch(false);
    previewToolbar.addItem(ActionIds.previewRefresh);
    previewToolbar.addStretch(false);
    CompareActions.addNavigationItems(previewToolbar);
    return host ->
    {
      previewToolbar.bindItemsTo(host, actionProvider);
      host.addOptions(menu -> this.popupMenu.accept(new ChangesMenuHandler(this, menu, actionProvider)));
    };
  }

  /**
   * Each findAction result goes into a HashSet, so an action found under two ids appears once. Ids
   * the provider does not know add null. For example, if pushToGerrit and subtreeSplit both return
   * null, the set holds a single null, and the final remove(null) clears it. The returned set is
   * mutable and unordered, unlike the unmodifiable sets of getRestrictedActions and
   * getRepositoriesContextActions.
   */
  public Collection getDefaultToolbarActions(final ActionRegistry actionProvider)
  {
    final Set set = new HashSet<>();
    set.add(actionProvider.findAction(ActionIds.branchAdd));
    set.add(actionProvider.findAction(ActionIds.branchAddTag));
    set.add(actionProvider.findAction(ActionIds.copyCommitId));
    set.add(actionProvider.findAction(ActionIds.copyCommitMessage));
    set.add(actionProvider.findAction(ActionIds.remoteCopyUrl));
    set.add(actionProvider.findAction(ActionIds.stashSave));
    set.add(actionProvider.findAction(ActionIds.flowFeatureStart));
    set.add(actionProvider.findAction(ActionIds.flowHotfixStart));
    set.add(actionProvider.findAction(ActionIds.flowReleaseStart));
    set.add(actionProvider.findAction(ActionIds.flowSupportStart));
    set.add(actionProvider.findAction(ActionIds.reset));
    set.add(actionProvider.findAction(ActionIds.resetAdvanced));
    set.add(actionProvider.findAction(ActionIds.stashApply));
    set.add(actionProvider.findAction(ActionIds.checkout));
    set.add(actionProvider.findAction(ActionIds.flowIntegrateDevelop));
    set.add(actionProvider.findAction(ActionIds.flowFeatureFinish));
    set.add(actionProvider.findAction(ActionIds.flowHotfixFinish));
    set.add(actionProvider.findAction(ActionIds.flowReleaseFinish));
    set.add(actionProvider.findAction(ActionIds.merge));
    set.add(actionProvider.findAction(ActionIds.rebaseHeadTo));
    set.add(actionProvider.findAction(ActionIds.fastForward));
    set.add(actionProvider.findAction(ActionIds.push));
    set.add(actionProvider.findAction(ActionIds.pushTo));
    set.add(actionProvider.findAction(ActionIds.pushToGerrit));
    set.add(actionProvider.findAction(ActionIds.reviewPullRequestCreate));
    set.add(actionProvider.findAction(ActionIds.log));
    set.add(actionProvider.findAction(ActionIds.branchRename));
    set.add(actionProvider.findAction(ActionIds.branchDelete));
    set.add(actionProvider.findAction(ActionIds.branchSetTracking));
    set.add(actionProvider.findAction(ActionIds.branchResetTracking));
    set.add(actionProvider.findAction(ActionIds.fetch));
    set.add(actionProvider.findAction(ActionIds.remoteFetchMore));
    set.add(actionProvider.findAction(ActionIds.remoteRename));
    set.add(actionProvider.findAction(ActionIds.remoteDelete));
    set.add(actionProvider.findAction(ActionIds.stashDrop));
    set.add(actionProvider.findAction(ActionIds.stashRename));
    set.add(actionProvider.findAction(ActionIds.setDepth));
    set.add(actionProvider.findAction(ActionIds.remoteProperties));
    set.add(actionProvider.findAction(ActionIds.subtreeReset));
    set.add(actionProvider.findAction(ActionIds.subtreePush));
    set.add(actionProvider.findAction(ActionIds.subtreeSplit));
    // Clears the single null left by any id the provider could not resolve, so callers get only
    // real actions.
    set.remove(null);
    return set;
  }

  /**
   * The filler selects ids in seven groups, with clearSelection called between them. The groups
   * are: log; checkout, merge, cherry-pick, revert and rebase; the six commit editing ids; branch
   * and tag creation; the two resets; push commits; and the three copy items. The cast fixes the
   * lambda's type as Consumer<TreeNavigator>.
   */
  public MenuFiller createLogContextMenu(final ActionRegistry actionProvider)
  {
    return new ShortcutMenuContributor(actionProvider, (Consumer<TreeNavigator>) builder ->
    {
      builder.select(ActionIds.log);
      builder.clearSelection();
      builder.select(ActionIds.checkout);
      builder.select(ActionIds.merge);
      builder.select(ActionIds.cherryPick);
      builder.select(ActionIds.revert);
      builder.select(ActionIds.rebaseHeadTo);
      builder.clearSelection();
      builder.select(ActionIds.rebaseStep);
      builder.select(ActionIds.rebaseInteractive);
      builder.select(ActionIds.rebaseSkip);
      builder.select(ActionIds.modifyCommit);
      builder.select(ActionIds.editCommitMessage);
      builder.select(ActionIds.editCommitAuthor);
      builder.clearSelection();
      builder.select(ActionIds.branchAdd);
      builder.select(ActionIds.branchAddTag);
      builder.clearSelection();
      builder.select(ActionIds.reset);
      builder.select(ActionIds.resetAdvanced);
      builder.clearSelection();
      builder.select(ActionIds.pushCommits);
      builder.clearSelection();
      builder.select(ActionIds.editCopyRefName);
      builder.select(ActionIds.copyCommitMessage);
      builder.select(ActionIds.copyCommitId);
    });
  }

  /**
   * Every key of actionProvider is looked up. Then four ids are added explicitly, and the HashSet
   * keeps one copy of any the provider already lists among its keys. Null results from unknown ids
   * are removed before the mutable set is returned.
   */
  public Collection getAllActions(final ActionRegistry actionProvider)
  {
    final Set set = new HashSet<>();
    for (final ActionEvent id : (Set<ActionEvent>) actionProvider.getKeys())
      set.add(actionProvider.findAction(id));
    set.add(actionProvider.findAction(ActionIds.rebaseSkip));
    set.add(actionProvider.findAction(ActionIds.pushCommits));
    set.add(actionProvider.findAction(ActionIds.copyCommitMessage));
    set.add(actionProvider.findAction(ActionIds.copyCommitId));
    set.remove(null);
    return set;
  }

  /**
   * The search toolbar holds only the file filter action.
   */
  private ToolbarModel createSearchToolbar()
  {
    final ToolbarModel toolbar = new ToolbarModel();
    toolbar.addItem(ActionIds.filterFiles);
    return toolbar;
  }

  /**
   * Top-level menus are registered in this order, and only the Review menu is optional. The
   * Repositories and Branches hamburger menus are added after prune(), so whatever prune does
   * applies only to the menus registered above it.
   */
  private MenuBarModel createMenuBar(final ActionRegistrar actions)
  {
    final MenuBarModel menuBar = new MenuBarModel();
    menuBar.register(createRepositoryMenu(actions, this.context));
    menuBar.register(this.buildEditMenu(actions, this.context));
    menuBar.register(this.buildViewMenu(actions, this.context));
    menuBar.register(buildHistoryMenu(actions, this.context));
    menuBar.register(buildChangesMenu(actions, this.context));
    menuBar.register(buildIntegrationMenu(actions, this.context));
    menuBar.register(buildOpenMenu(actions, false, this.context));
    menuBar.register(this.buildToolsMenu());
    // Checked once, while the constructor runs; the Review menu is either registered then or not
    // at all by this method.
    if (this.license.isReviewLicensed())
      menuBar.register(this.buildReviewMenu(actions, this.context));
    // Registered on every run, even when debug menus are off and buildAdvancedMenu returns an
    // empty menu.
    menuBar.register(buildAdvancedMenu(actions, this.context));
    menuBar.register(this.buildWindowMenu(actions, this.context));
    menuBar.register(buildSettingsMenu(actions, this.context));
    menuBar.register(buildHelpMenu(actions, this.context));
    menuBar.prune();
    addRepositoriesMenu(menuBar, actions, this.context);
    addBranchesMenu(menuBar, actions, this.context);
    return menuBar;
  }

  /**
   * Added only by createMenuBar, and only when the license allows review. Creating a pull request
   * is named through context; Sync, Configure and Dump Database have fixed labels.
   */
  private MenuModel buildReviewMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel menu = new MenuModel(Flags.reviewMenuTitle());
    menu.addActionItem(ActionIds.reviewPullRequestCreate, context, actions);
    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.reviewSync, "Sync", actions);
    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.reviewConfigure, UiStrings.ellipsize("Configure"), actions);
    menu.addActionItemWithLabel(ActionIds.reviewDumpDatabase, "Dump Database", actions);
    return menu;
  }

  /**
   * Undo, cut, copy and paste come from EditorActions; the copy group covers paths, names, commit
   * message, commit id and ref name. On macOS Preferences is left out, so Select Committable Files
   * ends the menu.
   */
  private MenuModel buildEditMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel menu = new MenuModel(Flags.getEditLabel());
    menu.addActionItem(EditorActions.undoAction, context, actions);
    menu.addSeparator();
    menu.addActionItem(EditorActions.cutAction, context, actions);
    menu.addActionItem(EditorActions.copyAction, context, actions);
    menu.addActionItem(EditorActions.pasteAction, context, actions);
    menu.addSeparator();
    menu.addActionItem(ActionIds.copyPath, context, actions);
    menu.addActionItem(ActionIds.copyName, context, actions);
    menu.addActionItem(ActionIds.copyRelativePath, context, actions);
    menu.addActionItem(ActionIds.copyCommitMessage, context, actions);
    menu.addActionItem(ActionIds.copyCommitId, context, actions);
    menu.addActionItem(ActionIds.editCopyRefName, context, actions);
    menu.addSeparator();
    menu.addActionItem(ActionIds.filterFiles, context, actions);
    menu.addSeparator();
    menu.addActionItem(ActionIds.selectCommittableFiles, context, actions);
    if (!Platform2.isMacOs())
      menu.addActionItem(ActionIds.preferences, context, actions);
    return menu;
  }

  /**
   * DiffPanel.bindPreferences fills the opening group. The file-filter toggles carry small icons
   * and tooltips through setIconAndTooltip, not setIconAndText, and the full-screen item from
   * BaseWindow is added last.
   */
  private MenuModel buildViewMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel menu = new MenuModel(Flags.getViewLabel());
    DiffPanel.bindPreferences(menu, actions, context);
    menu.addSeparator();
    menu.addActionItem(ActionIds.refresh, context, actions).setIconAndText(Icons.getRefreshImage(), "Refresh", "Refresh local state.");
    menu.addActionItem(ActionIds.refreshFull, context, actions);
    menu.addSeparator();
    menu.addActionItem(ActionIds.viewToolBar, context, actions);
    menu.addSeparator();
    menu.addActionItem(ActionIds.viewSeparateWtAndIndex, context, actions).setIconAndTooltip(Icons.getSmallViewStagedImage(), "If selected and Index as well as Working Tree changes are available, show them separately.");
    menu.addActionItem(ActionIds.viewRecursive, context, actions).setIconAndTooltip(Icons.getSmallViewRecursiveImage(), "If selected, files from subdirectories are shown.");
    menu.addSeparator();
    menu.addActionItem(ActionIds.viewUnchanged, context, actions).setIconAndTooltip(Icons.getSmallViewUnchangedImage(), "If selected, unchanged files will be shown.");
    menu.addActionItem(ActionIds.viewUnversioned, context, actions).setIconAndTooltip(Icons.getWorkingTreeImage(), "If selected, not yet version controlled files will be shown.");
    menu.addActionItem(ActionIds.viewIgnored, context, actions).setIconAndTooltip(Icons.getSmallViewIgnoredImage(), "If selected, ignored files will be shown.");
    menu.addActionItem(ActionIds.viewUnchangedAssumed, context, actions).setIconAndTooltip(Icons.getSmallViewUnchangedAssumedImage(), "If selected, files having the 'assume-unchanged' flag will be shown.");
    menu.addActionItem(ActionIds.viewSkipped, context, actions).setIconAndTooltip(Icons.getSmallViewSkippedImage(), "If selected, skipped files will be shown.");
    menu.addActionItem(ActionIds.viewRenameSource, context, actions).setIconAndTooltip(Icons.getSmallViewRenameSourcesImage(), "If selected, removed/missing source files of detected renames will be shown.");
    menu.addActionItem(ActionIds.viewFromSubmodules, context, actions).setIconAndTooltip(Icons.getSmallViewFromSubmodulesImage(), "If selected, files from submodules will be shown.");
    BaseWindow.addFullScreenItem(menu, actions, context);
    return menu;
  }

  /**
   * Uses this.context rather than a parameter and becomes popupMenu in the constructor. It offers
   * Reload, the HEAD-vs-index, index-vs-working-tree and automatic comparisons, then three
   * DiffPanel preference groups and finally the EditorActions view actions.
   */
  private MenuModel addChangesMenu(final MenuBarModel menuBuilder, final ActionRegistrar actions)
  {
    final MenuModel changesMenu = menuBuilder.newHamburgerItem("Changes");
    changesMenu.addActionItemWithLabel(ActionIds.previewRefresh, "Reload", actions).setIconAndTooltip(Icons.getRefreshImage(), "Reload the previewed file contents.");
    changesMenu.addSeparator();
    changesMenu.addActionItem(ActionIds.previewCompareHeadVsIndex, this.context, actions).setIconAndTooltip(Icons.getIndexImage(), "Show changes between index (staged state) and HEAD (repository state).");
    changesMenu.addActionItem(ActionIds.previewCompareIndexVsWT, this.context, actions).setIconAndTooltip(Icons.getWorkingTreeImage(), "Show changes between local file (working tree) and Index (staged state).");
    changesMenu.addActionItemWithLabel(ActionIds.previewCompareAutomatic, "Automatic", actions);
    changesMenu.addSeparator();
    DiffPanel.bindMainPreferences(changesMenu, actions, this.context);
    changesMenu.addSeparator();
    DiffPanel.bindViewPreferences(changesMenu, actions, this.context);
    DiffPanel.bindLayoutPreferences(changesMenu, actions, this.context);
    changesMenu.addSeparator();
    EditorActions.registerViewActions(changesMenu, actions, this.context);
    return changesMenu;
  }

  /**
   * Takes no registrar and adds no action items, only the id "tools".
   */
  private MenuModel buildToolsMenu()
  {
    final MenuModel menu = new MenuModel(Flags.toolsMenuTitle());
    menu.addId("tools");
    return menu;
  }

  /**
   * New Window is added here only off macOS, the opposite of createRepositoryMenu. It passes
   * this.context to addNewWindowItem but the context parameter to everything else; when
   * createMenuBar calls this method, both are the same object. The menu ends with a separator
   * followed by the id "windows".
   */
  private MenuModel buildWindowMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel menu = new MenuModel(Flags.getWindowLabel());
    if (!Platform2.isMacOs())
      addNewWindowItem(menu, actions, this.context);
    menu.addActionItem(ActionIds.newStandardWindow, context, actions);
    menu.addActionItem(ActionIds.logRepository, context, actions).setIconAndText(Icons.getLogImage(), "Log", HistoryLabels.getWholeRepoDescription());
    menu.addActionItem(ActionIds.windowReflog, context, actions);
    BaseWindow.addWindowButtons(menu, actions, context);
    menu.addActionItem(ActionIds.windowMaximizeRestore, context, actions);
    menu.addActionItem(ActionIds.windowHideView, context, actions);
    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.windowDirectories, "Repositories", actions);
    menu.addActionItemWithLabel(ActionIds.windowBranches, "Branches", actions);
    menu.addActionItemWithLabel(ActionIds.windowFiles, "Files", actions);
    menu.addActionItemWithLabel(ActionIds.windowChanges, "Changes", actions);
    menu.addActionItemWithLabel(ActionIds.windowJournal, "Journal", actions);
    menu.addActionItemWithLabel(ActionIds.windowCommit, Flags.commitsViewTitle(), actions);
    menu.addActionItemWithLabel(ActionIds.windowOutput, Flags.getOutputLabel(), actions);
    menu.addSeparator();
    menu.addActionItem(ActionIds.windowLayoutReset, context, actions);
    menu.addActionItem(ActionIds.windowLayoutSetMain, context, actions).setIconAndText(Icons.getPerspectiveMainImage(), "Main", "Switch to the Main perspective.");
    menu.addActionItem(ActionIds.windowLayoutSetReview, context, actions).setIconAndText(Icons.getPerspectiveReviewImage(), "Review", "Switch to the Review perspective.");
    menu.addSeparator();
    menu.addId("windows");
    return menu;
  }

  /**
   * Install, Track and Prune are ellipsized through UiStrings, while Lock and Unlock have plain
   * labels. Separators split setup, locking and pruning.
   */
  private static MenuModel buildLfsMenu(final ActionRegistrar actions)
  {
    final MenuModel menu = new MenuModel("LFS");
    menu.addActionItemWithLabel(ActionIds.lfsInstall, UiStrings.ellipsize("Install"), actions);
    menu.addActionItemWithLabel(ActionIds.lfsTrack, UiStrings.ellipsize("Track"), actions);
    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.lfsLock, "Lock", actions);
    menu.addActionItemWithLabel(ActionIds.lfsUnlock, "Unlock", actions);
    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.lfsPrune, UiStrings.ellipsize("Prune"), actions);
    return menu;
  }

  /**
   * Two fixed labels, Repository and User, under a fixed title; createRepositoryMenu nests this
   * submenu.
   */
  private static MenuModel buildEditConfigMenu(final ActionRegistrar actions)
  {
    final MenuModel editConfigMenu = new MenuModel("Edit Git Config");
    editConfigMenu.addActionItemWithLabel(ActionIds.repositoryEditConfig, "Repository", actions);
    editConfigMenu.addActionItemWithLabel(ActionIds.repositoryEditConfigUser, "User", actions);
    return editConfigMenu;
  }

  /**
   * Every label comes from SubmoduleTexts except Deactivate, which is ellipsized through
   * UiStrings. Init stands alone between two separators.
   */
  private static MenuModel buildSubmoduleMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel menu = new MenuModel(Flags.submoduleMenuTitle());
    menu.addActionItemWithLabel(ActionIds.submoduleRegister, SubmoduleTexts.addLabel(), actions);
    menu.addActionItemWithLabel(ActionIds.submoduleDeinit, SubmoduleTexts.deinitLabel(), actions);
    menu.addActionItemWithLabel(ActionIds.submoduleSync, SubmoduleTexts.synchronizeLabel(), actions);
    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.submoduleInit, SubmoduleTexts.initializeLabel(), actions);
    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.submoduleDeactivate, UiStrings.ellipsize("Deactivate"), actions);
    menu.addActionItemWithLabel(ActionIds.submoduleReset, SubmoduleTexts.resetLabel(), actions);
    menu.addActionItemWithLabel(ActionIds.submoduleUnregister, SubmoduleTexts.localizedUnregisterText(), actions);
    return menu;
  }

  /**
   * Feature and hotfix items get both an ellipsized menu label and a separate short text with an
   * icon through setIconAndText. Release, support and configure items carry labels only.
   */
  private static MenuModel buildGitFlowMenu(final ActionRegistrar actions, final ActionNamer context)
  {
    final MenuModel menu = new MenuModel("Git-Flow");
    // The toolbar's Git-Flow item stands for one of the items below: it gets its icon and texts,
    // but no menu entry of its own, which would repeat that item.
    actions.register(ActionIds.flowContext, context.nameOf(ActionIds.flowContext)).setIconAndText(Icons.getFeatureStartImage(), "Git-Flow", "Start or finish a new Git-Flow feature.");

    // The label and the short text differ, so each item has two texts: "Start Feature" with an
    // ellipsis, and "Start" with the feature start icon.
    menu.addActionItemWithLabel(ActionIds.flowFeatureStart, UiStrings.ellipsize("Start Feature"), actions).setIconAndText(Icons.getFeatureStartImage(), "Start", "Start a new Git-Flow feature.");
    menu.addActionItemWithLabel(ActionIds.flowIntegrateDevelop, UiStrings.ellipsize("Integrate Develop"), actions).setIconAndText(Icons.getFeatureIntegrateImage(), "Integrate", "Integrate new base commits into a Git-Flow feature.");
    menu.addActionItemWithLabel(ActionIds.flowFeatureFinish, UiStrings.ellipsize("Finish Feature"), actions).setIconAndText(Icons.getFeatureFinishImage(), "Finish", "Finish a Git-Flow feature.");

    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.flowHotfixStart, UiStrings.ellipsize("Start Hotfix"), actions).setIconAndText(Icons.getHotfixStartImage(), "Start", "Start a new Git-Flow hotfix.");
    menu.addActionItemWithLabel(ActionIds.flowHotfixFinish, UiStrings.ellipsize("Finish Hotfix"), actions).setIconAndText(Icons.getHotfixFinishImage(), "Finish", "Finish a Git-Flow hotfix.");

    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.flowReleaseStart, UiStrings.ellipsize("Start Release"), actions);
    menu.addActionItemWithLabel(ActionIds.flowReleaseFinish, UiStrings.ellipsize("Finish Release"), actions);

    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.flowSupportStart, UiStrings.ellipsize("Start Support Branch"), actions);

    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.flowConfigure, UiStrings.ellipsize("Configure"), actions);

    return menu;
  }

  /**
   * All labels come from SubtreeLabels. Add stands first on its own, and Reset stands last after
   * its own separator.
   */
  private static MenuModel buildSubtreeMenu(final ActionRegistrar actions)
  {
    final MenuModel menu = new MenuModel("Subtree");
    menu.addActionItemWithLabel(ActionIds.subtreeAdd, SubtreeLabels.getAddLabel(), actions);
    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.subtreeMerge, SubtreeLabels.getMergeLabel(), actions);
    menu.addActionItemWithLabel(ActionIds.subtreePush, SubtreeLabels.getPushLabel(), actions);
    menu.addActionItemWithLabel(ActionIds.subtreeSplit, SubtreeLabels.getSplitLabel(), actions);
    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.subtreeReset, SubtreeLabels.getResetLabel(), actions);
    return menu;
  }
}
