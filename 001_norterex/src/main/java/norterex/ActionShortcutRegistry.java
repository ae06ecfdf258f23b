/*
 * Builds a catalogue of named UI actions, many with default keyboard accelerators, and exposes it
 * for key-stroke assignment. The constructor creates a panel registry and a name mapping, reads a
 * shortcut map from the model's remote store, and fills the mapping in registerActions. Only then
 * does it wrap itself in a KeyStrokeStoreAdapter, which becomes the assignment store. visit
 * resolves an action's event to a key stroke through that store. getLookup instead answers
 * directly from the name mapping. Because the adapter is created last, registration must finish
 * before any visit call.
 */
package norterex;

import java.util.Map;

import com.miratra.norterex.ActionIds;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class ActionShortcutRegistry implements ActionVisitor, ManagerProvider {
  /**
   * Panel registry created fresh in the constructor; getManager hands out this same instance on
   * every call.
   */
  final PanelRegistry listeners;
  /**
   * Central action table: every add call in registerActions lands here. It is shared with helper
   * classes that register their own entries, and it is exposed as a raw map, as a lookup and as an
   * ActionNamer.
   */
  final NameMapping actions;
  /**
   * Assigned once in the constructor from the model's remote store, before any action is
   * registered; nothing else in this class reads or reassigns it.
   */
  final ShortcutMap shortcutMap;

  /**
   * Store that visit queries for key strokes and that getAssignmentStore returns. It is assigned
   * as the constructor's last step, so it is still null while registerActions runs.
   */
  private final AssignmentStore dispatcher;

  /**
   * Assigns a key stroke to one action. An action without an ActionEvent throws BugException, so
   * every visited action must already carry its event. Otherwise the event is looked up in the
   * assignment store and whatever find returns is stored on the action. For example, an action
   * whose event is E ends up with dispatcher.find(E) as its key stroke.
   */
  @Override
  public void visit(Action action) {
    ActionEvent event = action.getActionEvent();
    if (event == null) {
      throw new BugException();
    }
    action.setKeyStroke(dispatcher.find(event));
  }

  @Override
  public @NotNull PanelRegistry getManager() {
    return listeners;
  }

  /**
   * Returns this registry, so a caller asking for the dispatcher gets the visitor whose visit
   * fills in key strokes from the assignment store.
   */
  @Override
  public @NotNull ActionVisitor getDispatcher() {
    return this;
  }

  /**
   * Returns the name mapping's map form directly; the raw Map type carries no key or value types,
   * so callers must cast what they read.
   */
  public @NotNull Map getBindingMap() {
    return actions.asMap();
  }

  /**
   * Builds a lambda on each call that reads the live name mapping rather than the assignment store
   * used by visit. The argument is cast to ActionEvent, so passing anything else throws
   * ClassCastException.
   */
  public @NotNull Lookup getLookup() {
    return event -> actions.getKeystroke((ActionEvent) event);
  }

  public @NotNull AssignmentStore getAssignmentStore() {
    return dispatcher;
  }

  public @NotNull ActionNamer getActionMap() {
    return actions;
  }

  /**
   * Constructor order is fixed: create the registry and the empty mapping, fetch the shortcut map,
   * register all actions, and only then build the adapter around this.
   */
  public ActionShortcutRegistry(final AppModel model) {
    this.listeners = new PanelRegistry();
    this.actions = new NameMapping();

    // The shortcut map comes from the model's remote store; the model must therefore already have
    // that store available when this registry is built.
    this.shortcutMap = model.getRemoteStore().getDefaultFileName();

    // Registration runs before the adapter exists, so when the adapter is handed this, the name
    // mapping is already fully populated.
    this.registerActions();
    this.dispatcher = new KeyStrokeStoreAdapter(this);
  }

  /**
   * Registers every action id with its display label, and often a default accelerator, by chaining
   * setAccelerator on the entry that add returns. A two-argument accelerator is a modifier mask
   * and a key. A four-argument call carries two such pairs. Masks combine SWT bit flags with |, so
   * SWT.CTRL | SWT.SHIFT is one int. Some entries depend on the platform or on static flags.
   * Several helper classes add their own entries to the same mapping partway through.
   */
  private void registerActions() {
    // The repository add label is the word Repository joined to a label from another class; the
    // accelerator is ShortcutKeys.primaryModifier with the letter O.
    this.actions.add(ActionIds.repositoryAdd, "Repository " + AddOrCreateRepositoryTexts.addOrCreateLabel()).setAccelerator(ShortcutKeys.primaryModifier, 'O');
    this.actions.add(ActionIds.repositoryAddGroup, UiStrings.ellipsize("Add Group"));
    // Clone uses the same letter O as repositoryAdd above, but adds SWT.SHIFT to the primary
    // modifier, so the two masks differ by one bit.
    this.actions.add(ActionIds.repositoryClone, CloneTexts.getCloneTitle()).setAccelerator(ShortcutKeys.primaryModifier | SWT.SHIFT, 'O');
    this.actions.add(ActionIds.repositorySearch, UiStrings.ellipsize("Search for Repositories"));
    this.actions.add(ActionIds.openWorkingTree, "Open Working Tree");
    this.actions.add(ActionIds.openRootLog, "Open Root Log");
    // Modifier and key both come from BaseWindow constants rather than SWT values, so this entry's
    // shortcut follows whatever BaseWindow defines.
    this.actions.add(BaseWindow.FILE_CLOSE, "Close").setAccelerator(BaseWindow.ZOOM_SHORTCUT, BaseWindow.CLOSE_SHORTCUT);
    this.actions.add(ActionIds.worktreeAdd, UiStrings.ellipsize("Add Worktree"));
    this.actions.add(ActionIds.worktreeRemove, UiStrings.ellipsize("Remove Worktree"));
    this.actions.add(ActionIds.worktreePrune, UiStrings.ellipsize("Prune Obsolete Worktrees"));
    // SWT.CR is the Return key, so this binds Alt+Return to the repository settings entry.
    this.actions.add(ActionIds.repositorySettings, UiStrings.ellipsize("Settings")).setAccelerator(SWT.ALT, SWT.CR);
    this.actions.add(ActionIds.repositoryEditConfig, "Edit Git Config - Repository");
    this.actions.add(ActionIds.repositoryEditConfigUser, "Edit Git Config - User");
    // Exit is registered only when Platform2.isMacOs() is false; on macOS the mapping has no exit
    // entry at all.
    if (!Platform2.isMacOs()) {
      this.actions.add(ActionIds.exit, Flags.getExitLabel()).setAccelerator(SWT.ALT, 'X');
    }

    this.actions.add(ActionIds.forgetCommit, "Forget Commit");
    this.actions.add(ActionIds.revealCommit, "Reveal Commit");
    this.actions.add(ActionIds.revealCommitExtend, "Compare with Selected Commit");
    this.actions.add(ActionIds.revealCommitWithHead, "Compare with HEAD");
    // Filter Commits and Filter Files below get the identical accelerator, primaryModifier with F.
    // Nothing in this method rejects a repeated combination; the same happens elsewhere, e.g. with
    // SWT.F2 and with primaryModifier plus S.
    this.actions.add(ActionIds.filterCommits, "Filter Commits").setAccelerator(ShortcutKeys.primaryModifier, 'F');
    this.actions.add(ActionIds.filterFiles, "Filter Files").setAccelerator(ShortcutKeys.primaryModifier, 'F');
    // Two pairs are given: primaryModifier+Shift+A and primaryModifier+Alt+A, both on the letter A
    // with different extra modifiers.
    this.actions.add(ActionIds.selectCommittableFiles, DialogTitles.selectCommittableFilesTitle()).setAccelerator(ShortcutKeys.primaryModifier | SWT.SHIFT, 'A', ShortcutKeys.primaryModifier | SWT.ALT, 'A');
    this.actions.add(ActionIds.selectDirectory, DialogTitles.selectDirectoryTitle());
    this.actions.add(ActionIds.selectRoot, "Select Repository Root");
    this.actions.add(ActionIds.copyName, "Copy Name");
    // The first pair is Alt+Insert; the second spells out SWT.COMMAND | SWT.ALT with C instead of
    // using the primary modifier.
    this.actions.add(ActionIds.copyPath, "Copy Path").setAccelerator(SWT.ALT, SWT.INSERT, SWT.COMMAND | SWT.ALT, 'C');
    this.actions.add(ActionIds.copyRelativePath, "Copy Relative Path").setAccelerator(SWT.ALT | SWT.SHIFT, SWT.INSERT, SWT.COMMAND | SWT.SHIFT, 'C');
    this.actions.add(ActionIds.copyCommitMessage, "Copy Message");
    this.actions.add(ActionIds.copyCommitId, "Copy ID");
    this.actions.add(ActionIds.editCopyRefName, "Copy Ref Name");
    this.actions.add(ActionIds.clearOutput, "Clear Output").setAccelerator(ShortcutKeys.primaryModifier, SWT.BS);
    // Alt+ArrowUp and Alt+ArrowDown move to child and parent commits; the Blame entries near the
    // end reuse both combinations under their own category.
    this.actions.add(ActionIds.gotoChildrenCommit, "Select Child Commit").setAccelerator(SWT.ALT, SWT.ARROW_UP);
    this.actions.add(ActionIds.gotoParentsCommit, "Select Parent Commit").setAccelerator(SWT.ALT, SWT.ARROW_DOWN);
    this.actions.add(ActionIds.configureToolbar, ConfigureToolbarAction.CONFIGURE_TOOLBAR_TITLE);
    // Preferences, like exit, is skipped on macOS, so the primaryModifier plus comma binding
    // exists only elsewhere.
    if (!Platform2.isMacOs()) {
      this.actions.add(ActionIds.preferences, PreferencesLabels.getName()).setAccelerator(ShortcutKeys.primaryModifier, ',');
    }
    this.actions.add(SettingsActions.GENERAL, UiStrings.ellipsize("General"));
    this.actions.add(ActionIds.settingsHostingProviders, UiStrings.ellipsize("Hosting Providers"));
    this.actions.add(ActionIds.settingsSshClient, UiStrings.ellipsize("SSH Client"));
    this.actions.add(ActionIds.settingsCommitSigning, UiStrings.ellipsize("Commit Signing"));
    this.actions.add(ActionIds.settingsAiProviders, UiStrings.ellipsize("AI Providers"));
    this.actions.add(ActionIds.settingsResetWarnings, UiStrings.ellipsize("Reset Warnings"));
    this.actions.add(ActionIds.settingsExport, UiStrings.ellipsize("Export Settings"));
    this.actions.add(ActionIds.settingsImport, UiStrings.ellipsize("Import Settings"));
    this.actions.add(ActionIds.settingsShowLogFolder, "Show Log Folder");

    // SWT.NONE is zero, so the mask holds no modifier bits and the bare F5 key is the accelerator.
    this.actions.add(ActionIds.refresh, "Refresh").setAccelerator(SWT.NONE, SWT.F5);
    this.actions.add(ActionIds.refreshFull, "Full Refresh");
    this.actions.add(ActionIds.viewToolBar, "Show Toolbar");
    this.actions.add(ActionIds.viewSeparateWtAndIndex, "Separate Working Tree and Index");
    // Digits 0 to 7 with the primary modifier toggle file-view filters; stdSetModeWt and
    // stdSetModeHistory later reuse primaryModifier with 1 and 2.
    this.actions.add(ActionIds.viewRecursive, "Files from Subdirectories").setAccelerator(ShortcutKeys.primaryModifier, '0');
    this.actions.add(ActionIds.viewUnchanged, "Show Unchanged Files").setAccelerator(ShortcutKeys.primaryModifier, '1');
    this.actions.add(ActionIds.viewUnversioned, "Show Unversioned Files").setAccelerator(ShortcutKeys.primaryModifier, '2');
    this.actions.add(ActionIds.viewIgnored, "Show Ignored Files").setAccelerator(ShortcutKeys.primaryModifier, '3');
    this.actions.add(ActionIds.viewUnchangedAssumed, "Show Assume-Unchanged Files").setAccelerator(ShortcutKeys.primaryModifier, '4');
    this.actions.add(ActionIds.viewSkipped, "Show Skipped Files").setAccelerator(ShortcutKeys.primaryModifier, '5');
    this.actions.add(ActionIds.viewRenameSource, "Show Rename Source Files").setAccelerator(ShortcutKeys.primaryModifier, '6');
    this.actions.add(ActionIds.viewFromSubmodules, "Show Files From Submodules").setAccelerator(ShortcutKeys.primaryModifier, '7');
    // This binding names SWT.CTRL and SWT.COMMAND explicitly instead of
    // ShortcutKeys.primaryModifier, giving one pair for each modifier.
    this.actions.add(ActionIds.viewSetAnchorCommit, "Set Anchor Commit").setAccelerator(SWT.CTRL, 'I', SWT.COMMAND, 'I');
    // Fetch and push use Alt with PageDown or PageUp in the first pair and the primary modifier in
    // the second; the Shift variants on the next lines add SWT.SHIFT to both masks.
    this.actions.add(ActionIds.fetch, PullStrings.getPullLabelWithMnemonic()).setAccelerator(SWT.ALT, SWT.PAGE_DOWN, ShortcutKeys.primaryModifier, SWT.PAGE_DOWN);
    this.actions.add(ActionIds.remoteFetch, RemoteTexts.fetchLabel()).setAccelerator(SWT.ALT | SWT.SHIFT, SWT.PAGE_DOWN, ShortcutKeys.primaryModifier | SWT.SHIFT, SWT.PAGE_DOWN);
    this.actions.add(ActionIds.remoteFetchAll, RemoteTexts.fetchAllLabel());
    this.actions.add(ActionIds.remoteFetchMore, RemoteTexts.fetchMoreLabel());
    this.actions.add(ActionIds.sync, SyncStrings.getSyncLabel()).setAccelerator(ShortcutKeys.primaryModifier, 'Y');
    this.actions.add(ActionIds.push, PushStrings.getPushLabel()).setAccelerator(SWT.ALT, SWT.PAGE_UP, ShortcutKeys.primaryModifier, SWT.PAGE_UP);
    this.actions.add(ActionIds.pushTo, PushStrings.getPushToLabel()).setAccelerator(SWT.ALT | SWT.SHIFT, SWT.PAGE_UP, ShortcutKeys.primaryModifier | SWT.SHIFT, SWT.PAGE_UP);
    this.actions.add(ActionIds.pushToGerrit, PushStrings.getPushToGerritLabel()).setAccelerator(ShortcutKeys.primaryModifier | SWT.SHIFT | SWT.ALT, 'U');
    this.actions.add(ActionIds.pushCommits, PushStrings.getPushUpLabel());
    this.actions.add(ActionIds.remoteAdd, "Remote " + RemoteTexts.addLabel());
    this.actions.add(ActionIds.remoteRename, "Remote " + RemoteTexts.renameLabel()).setAccelerator(SWT.NONE, SWT.F2);
    this.actions.add(ActionIds.remoteDelete, "Remote " + RemoteTexts.deleteLabel());
    this.actions.add(ActionIds.setDepth, RemoteTexts.setDepthLabel());
    this.actions.add(ActionIds.remoteCopyUrl, RemoteTexts.copyUrlLabel());
    this.actions.add(ActionIds.remoteProperties, RemoteTexts.propertiesLabel());
    this.actions.add(ActionIds.submoduleInit, "Submodule " + SubmoduleTexts.initializeLabel());
    this.actions.add(ActionIds.submoduleSync, "Submodule " + SubmoduleTexts.synchronizeLabel());
    this.actions.add(ActionIds.submoduleReset, "Submodule " + SubmoduleTexts.resetLabel());
    this.actions.add(ActionIds.submoduleRegister, "Submodule " + SubmoduleTexts.addLabel());
    this.actions.add(ActionIds.submoduleDeactivate, "Submodule " + UiStrings.ellipsize("Deactivate"));
    this.actions.add(ActionIds.submoduleDeinit, "Submodule " + SubmoduleTexts.deinitLabel());
    this.actions.add(ActionIds.submoduleUnregister, "Submodule " + SubmoduleTexts.localizedUnregisterText());
    this.actions.add(ActionIds.editFile, "Edit File").setAccelerator(ShortcutKeys.primaryModifier, 'E');
    this.actions.add(ActionIds.rewriteTextFile, UiStrings.ellipsize("Fix Line-Endings"));
    this.actions.add(ActionIds.stage, StageTexts.getLabel()).setAccelerator(ShortcutKeys.primaryModifier, 'T');
    // Stage All, and Unstage All further down, are registered only while
    // MainMenuFactory.unstageAllEnabled is true; both checks read the same flag.
    if (MainMenuFactory.unstageAllEnabled) {
      this.actions.add(ActionIds.stageAll, "Stage All");
    }

    this.actions.add(ActionIds.unstage, UnstageTexts.getLabel()).setAccelerator(ShortcutKeys.primaryModifier | SWT.SHIFT, 'T');
    if (MainMenuFactory.unstageAllEnabled) {
      this.actions.add(ActionIds.unstageAll, "Unstage All");
    }

    this.actions.add(ActionIds.indexEditor, "Index Editor").setAccelerator(ShortcutKeys.primaryModifier | SWT.ALT, 'T');
    this.actions.add(ActionIds.ignore, IgnoreStrings.ignoreActionName()).setAccelerator(ShortcutKeys.primaryModifier, 'I');
    this.actions.add(ActionIds.ignoreReveal, UiStrings.ellipsize("Edit Ignore File"));
    this.actions.add(ActionIds.rename, UiStrings.ellipsize("Move or Rename")).setAccelerator(SWT.NONE, SWT.F2);
    this.actions.add(ActionIds.assumeUnchangedToggle, "Toggle 'Assume Unchanged'");
    this.actions.add(ActionIds.skipWorkTree, "Toggle 'Skip Worktree'");
    this.actions.add(ActionIds.fixCaseChange, FixCaseChangeTitles.getLocalizedTitle());
    this.actions.add(ActionIds.resolveOurs, "Resolve Take Ours").setAccelerator(ShortcutKeys.primaryModifier | SWT.SHIFT, 'V');
    this.actions.add(ActionIds.resolveTheirs, "Resolve Take Theirs").setAccelerator(ShortcutKeys.primaryModifier | SWT.ALT, 'V');
    this.actions.add(ActionIds.resolveRecreateConflict, "Resolve Recreate Conflict");
    this.actions.add(ActionIds.commit, CommitStrings.getCommitButtonText()).setAccelerator(ShortcutKeys.primaryModifier, 'K');
    this.actions.add(ActionIds.fixup, "Use Message for Commit").setAccelerator(ShortcutKeys.primaryModifier | SWT.SHIFT, 'K');
    this.actions.add(ActionIds.reset, ResetTexts.getName()).setAccelerator(ShortcutKeys.primaryModifier, 'R');
    this.actions.add(ActionIds.resetAdvanced, ResetTexts.getAdvancedLocalizedName()).setAccelerator(ShortcutKeys.primaryModifier | SWT.SHIFT, 'R');
    this.actions.add(ActionIds.rollbackTo, UiStrings.ellipsize("Rollback To"));
    this.actions.add(ActionIds.undoLastCommit, UndoCommitTexts.getTitle()).setAccelerator(ShortcutKeys.primaryModifier | SWT.ALT, 'R');
    // Discard uses primaryModifier with Z; the Blame ignore-whitespace entry near the end carries
    // the same combination.
    this.actions.add(ActionIds.discard, DiscardLabels.getLocalizedDiscard()).setAccelerator(ShortcutKeys.primaryModifier, 'Z');
    this.actions.add(ActionIds.remove, RemoveStrings.getTitle()).setAccelerator(ShortcutKeys.primaryModifier, '-');
    // Here the key slot holds ShortcutKeys.keyMask with no modifier; repositoryRemove later uses
    // the identical pair.
    this.actions.add(ActionIds.delete, DeleteMessages.getTitle()).setAccelerator(SWT.NONE, ShortcutKeys.keyMask);
    this.actions.add(ActionIds.clean, UiStrings.ellipsize("Clean Working Tree"));
    this.actions.add(ActionIds.stashSave, StashTexts.stashAllLabel()).setAccelerator(ShortcutKeys.primaryModifier, 'S');
    this.actions.add(ActionIds.stashSaveSelection, StashTexts.stashSelectionLabel());
    this.actions.add(ActionIds.stashApply, StashTexts.applyStashLabel()).setAccelerator(ShortcutKeys.primaryModifier | SWT.SHIFT, 'S');
    this.actions.add(ActionIds.stashRename, StashTexts.renameStashLabel()).setAccelerator(SWT.NONE, SWT.F2);
    this.actions.add(ActionIds.stashDrop, StashTexts.dropStashLabel());
    this.actions.add(ActionIds.localGc, GarbageCollectorLabels.getLabelWithEllipsis());
    this.actions.add(ActionIds.lfsInstall, "LFS " + UiStrings.ellipsize("Install"));
    this.actions.add(ActionIds.lfsTrack, "LFS " + UiStrings.ellipsize("Track"));
    this.actions.add(ActionIds.lfsLock, "LFS Lock");
    this.actions.add(ActionIds.lfsUnlock, "LFS Unlock");
    this.actions.add(ActionIds.lfsPrune, "LFS " + UiStrings.ellipsize("Prune"));
    this.actions.add(ActionIds.flowContext, UiStrings.ellipsize("Git-Flow"));
    this.actions.add(ActionIds.flowFeatureStart, "Git-Flow: " + UiStrings.ellipsize("Start Feature"));
    this.actions.add(ActionIds.flowIntegrateDevelop, "Git-Flow: " + UiStrings.ellipsize("Integrate Develop"));
    this.actions.add(ActionIds.flowFeatureFinish, "Git-Flow: " + UiStrings.ellipsize("Finish Feature"));
    this.actions.add(ActionIds.flowHotfixStart, "Git-Flow: " + UiStrings.ellipsize("Start Hotfix"));
    this.actions.add(ActionIds.flowHotfixFinish, "Git-Flow: " + UiStrings.ellipsize("Finish Hotfix"));
    this.actions.add(ActionIds.flowReleaseStart, "Git-Flow: " + UiStrings.ellipsize("Start Release"));
    this.actions.add(ActionIds.flowReleaseFinish, "Git-Flow: " + UiStrings.ellipsize("Finish Release"));
    this.actions.add(ActionIds.flowSupportStart, "Git-Flow: " + UiStrings.ellipsize("Start Support Branch"));
    this.actions.add(ActionIds.flowConfigure, "Git-Flow: " + UiStrings.ellipsize("Configure"));
    this.actions.add(ActionIds.checkout, CheckoutTexts.getCheckoutTooltip()).setAccelerator(ShortcutKeys.primaryModifier, 'G');
    this.actions.add(ActionIds.fastForward, MergeTexts.getFastForwardName());
    this.actions.add(ActionIds.integrateMain, "Integrate Main");
    // Merge, cherry-pick and revert pass SWT.NONE for both parts of the second pair, so only the
    // Ctrl-based first pair carries a real key.
    this.actions.add(ActionIds.merge, MergeTexts.getLocalizedMergeName()).setAccelerator(SWT.CTRL, 'M', SWT.NONE, SWT.NONE);
    this.actions.add(ActionIds.cherryPick, CherryPickStrings.getMenuLabel()).setAccelerator(SWT.CTRL | SWT.SHIFT, 'M', SWT.NONE, SWT.NONE);
    this.actions.add(ActionIds.revert, RevertTexts.getRevertTitle()).setAccelerator(SWT.CTRL | SWT.ALT, 'M', SWT.NONE, SWT.NONE);
    this.actions.add(ActionIds.rebaseHeadTo, RebaseStrings.getRebaseMenuLabel()).setAccelerator(ShortcutKeys.primaryModifier, 'D');
    this.actions.add(ActionIds.rebaseStep, "Rebase " + RebaseStrings.getContinueLabel());
    this.actions.add(ActionIds.rebaseInteractive, RebaseStrings.getRebaseInteractiveFromMenuLabel());
    this.actions.add(ActionIds.rebaseSkip, "Rebase " + RebaseStrings.getSkipMenuLabel());
    this.actions.add(ActionIds.modifyCommit, RebaseStrings.getModifyMenuLabel());
    this.actions.add(ActionIds.splitCommit, RebaseStrings.getSplitMenuLabel());
    this.actions.add(ActionIds.branchSplitFiles, RebaseStrings.getSplitOffFilesMenuLabel());
    this.actions.add(ActionIds.subtreeAdd, "Subtree " + SubtreeLabels.getAddLabel());
    this.actions.add(ActionIds.subtreeMerge, "Subtree " + SubtreeLabels.getMergeLabel());
    this.actions.add(ActionIds.subtreePush, "Subtree " + SubtreeLabels.getPushLabel());
    this.actions.add(ActionIds.subtreeSplit, "Subtree " + SubtreeLabels.getSplitLabel());
    this.actions.add(ActionIds.subtreeReset, "Subtree " + SubtreeLabels.getResetLabel());
    this.actions.add(ActionIds.bisectStart, "Bisect " + BisectLabels.getStartLabel());
    this.actions.add(ActionIds.bisectGood, "Bisect " + BisectLabels.getMarkGoodLabel());
    this.actions.add(ActionIds.bisectBad, "Bisect " + BisectLabels.getMarkBadLabel());
    this.actions.add(ActionIds.bisectTryCommit, "Bisect " + BisectLabels.getTryCommitLabel());
    this.actions.add(ActionIds.branchAbort, "Abort (branch operation)");
    this.actions.add(ActionIds.branchContinue, "Continue (branch operation)");
    // F7 alone adds a branch; Shift+F7 on the next line adds a tag.
    this.actions.add(ActionIds.branchAdd, BranchDialogTexts.addBranchMenuLabel()).setAccelerator(SWT.NONE, SWT.F7);
    this.actions.add(ActionIds.branchAddTag, BranchDialogTexts.addTagMenuLabel()).setAccelerator(SWT.SHIFT, SWT.F7);
    this.actions.add(ActionIds.branchRename, "Branch " + BranchDialogTexts.renameMenuLabel()).setAccelerator(SWT.NONE, SWT.F2);
    this.actions.add(ActionIds.branchDelete, "Branch " + BranchDialogTexts.deleteMenuLabel());
    this.actions.add(ActionIds.editCommitMessage, UiStrings.ellipsize("Edit Message")).setAccelerator(SWT.NONE, SWT.F2);
    this.actions.add(ActionIds.editCommitAuthor, UiStrings.ellipsize("Edit Author"));
    this.actions.add(ActionIds.squashCommits, UiStrings.ellipsize("Squash")).setAccelerator(ShortcutKeys.primaryModifier, 'J');
    this.actions.add(ActionIds.branchSetTracking, BranchDialogTexts.setTrackedBranchMenuLabel());
    this.actions.add(ActionIds.branchResetTracking, BranchDialogTexts.stopTrackingMenuLabel());
    this.actions.add(ActionIds.showInMyHistory, "Show in My History");
    this.actions.add(ActionIds.open, "Open (from Working Tree)");
    this.actions.add(ActionIds.showChanges, ChangeLabels.defaultShowChangesLabel()).setAccelerator(SWT.NONE, SWT.F4);
    this.actions.add(ActionIds.compareWithWorkingTree, HistoryLabels.getCompareWithWorkingTreeLabel()).setAccelerator(SWT.SHIFT, SWT.F4);
    this.actions.add(ActionIds.saveAs, UiStrings.ellipsize("Save As")).setAccelerator(ShortcutKeys.primaryModifier, 'S');
    this.actions.add(ActionIds.conflictSolver, "Conflict Solver");
    this.actions.add(ActionIds.log, "Log").setAccelerator(ShortcutKeys.primaryModifier, 'L');
    this.actions.add(ActionIds.annotate, BlameTexts.getAnnotateLabel()).setAccelerator(ShortcutKeys.primaryModifier | SWT.SHIFT, 'L', ShortcutKeys.primaryModifier | SWT.ALT, 'L');
    this.actions.add(ActionIds.investigate, BlameTexts.getInvestigateLabel()).setAccelerator(SWT.ALT | ShortcutKeys.primaryModifier | SWT.SHIFT, 'L');
    this.actions.add(ActionIds.reviewPullRequestApprove, "Approve Pull Request");
    this.actions.add(ActionIds.reviewPullRequestCreate, UiStrings.ellipsize("Create Pull Request")).setAccelerator(SWT.CTRL | SWT.ALT, 'U');
    this.actions.add(ActionIds.reviewPullRequestClose, "Close Pull Request");
    this.actions.add(ActionIds.reviewPullRequestDropLocal, "Drop Local Pull Request Data");
    this.actions.add(ActionIds.reviewPullRequestFetch, "Fetch Pull Request");
    this.actions.add(ActionIds.reviewCommentCreate, UiStrings.ellipsize("Add Comment"));
    this.actions.add(ActionIds.previewCommentNext, "Next Comment").setAccelerator(SWT.CTRL | SWT.ALT, SWT.ARROW_DOWN);
    this.actions.add(ActionIds.previewCommentPrevious, "Previous Comment").setAccelerator(SWT.CTRL | SWT.ALT, SWT.ARROW_UP);
    this.actions.add(ActionIds.reviewSync, "Review Sync").setAccelerator(SWT.SHIFT, SWT.F5);
    this.actions.add(ActionIds.reviewShowClosedPullRequests, "Show Closed Pull Requests");
    this.actions.add(ActionIds.reviewConfigure, "Review " + UiStrings.ellipsize("Configure"));
    this.actions.add(ActionIds.reviewDumpDatabase, "Review Dump Database");
    this.actions.add(ActionIds.newWindow, "New Window").setAccelerator(ShortcutKeys.primaryModifier, 'N');
    this.actions.add(ActionIds.newStandardWindow, "Show Standard Window");
    this.actions.add(ActionIds.windowWorkingTree, "Show Working Tree Window");
    this.actions.add(ActionIds.logRepository, "Show Log Window").setAccelerator(ShortcutKeys.primaryModifier | SWT.SHIFT, 'N');
    this.actions.add(ActionIds.windowReflog, "Show Reflog Window");
    // BaseWindow adds its window-menu entries into the same mapping at this point in the sequence
    // rather than through an add call here.
    BaseWindow.addWindowMenu(actions);
    this.actions.add(ActionIds.windowMaximizeRestore, "Maximize View").setAccelerator(SWT.SHIFT, SWT.F11);
    this.actions.add(ActionIds.windowHideView, "Hide View");
    // Panel activation uses ServiceHub.FLAG_ONE and FLAG_TWO as the two modifier masks with digits
    // 1 to 8; journal and graph below both use digit 5.
    this.actions.add(ActionIds.windowDirectories, "Activate Repositories").setAccelerator(ServiceHub.FLAG_ONE, '1', ServiceHub.FLAG_TWO, '1');
    this.actions.add(ActionIds.windowBranches, "Activate Branches").setAccelerator(ServiceHub.FLAG_ONE, '2', ServiceHub.FLAG_TWO, '2');
    this.actions.add(ActionIds.windowFiles, "Activate Files").setAccelerator(ServiceHub.FLAG_ONE, '3', ServiceHub.FLAG_TWO, '3');
    this.actions.add(ActionIds.windowChanges, "Activate Changes").setAccelerator(ServiceHub.FLAG_ONE, '4', ServiceHub.FLAG_TWO, '4');
    this.actions.add(ActionIds.windowJournal, "Activate Journal").setAccelerator(ServiceHub.FLAG_ONE, '5', ServiceHub.FLAG_TWO, '5');
    this.actions.add(ActionIds.windowGraph, "Activate " + HistoryLabels.getGraphLabel()).setAccelerator(ServiceHub.FLAG_ONE, '5', ServiceHub.FLAG_TWO, '5');
    this.actions.add(ActionIds.windowCommit, "Activate " + Flags.getCommitLabel()).setAccelerator(ServiceHub.FLAG_ONE, '6', ServiceHub.FLAG_TWO, '6');
    this.actions.add(ActionIds.windowOutput, "Activate " + Flags.getOutputLabel()).setAccelerator(ServiceHub.FLAG_ONE, '7', ServiceHub.FLAG_TWO, '7');
    this.actions.add(ActionIds.windowComments, "Activate " + HistoryLabels.getCommentsLabel()).setAccelerator(ServiceHub.FLAG_ONE, '8', ServiceHub.FLAG_TWO, '8');
    this.actions.add(ActionIds.windowDebugLog, "Activate " + HistoryLabels.getDebugLogLabel());
    this.actions.add(ActionIds.windowLayoutReset, "Reset Perspective");
    // Perspectives use Ctrl+Alt with a digit, with Alt+Shift as the second pair; the optional
    // stdLayout entries later reuse Ctrl+Alt with 1 and 2.
    this.actions.add(ActionIds.windowLayoutSetMain, "Main Perspective").setAccelerator(SWT.CTRL | SWT.ALT, '1', SWT.ALT | SWT.SHIFT, '1');
    this.actions.add(ActionIds.windowLayoutSetReview, "Review Perspective").setAccelerator(SWT.CTRL | SWT.ALT, '2', SWT.ALT | SWT.SHIFT, '2');
    // The find-action entry takes its accelerator from FindActionContribution.
    this.actions.add(FindActionContribution.findActionKey, FindActionContribution.findCommandTitle).setAccelerator(FindActionContribution.shortcut);
    // Find Object uses primaryModifier with P; the find-action entry just above gets its shortcut
    // from elsewhere, so the two are not compared here.
    this.actions.add(ActionIds.findObject, UiStrings.ellipsize("Find Object")).setAccelerator(ShortcutKeys.primaryModifier, 'P');
    this.actions.add(ActionIds.mailingList, WebsiteAction.TITLE);
    this.actions.add(ActionIds.openDocumentation, "Online Documentation");
    this.actions.add(ActionIds.openUserEcho, "Feature Requests");
    this.actions.add(ActionIds.contactSupport, ContactSupportAction.getSupportTitle());
    this.actions.add(ActionIds.checkForNewVersion, UpdateTexts.checkNewVersionLabel());
    this.actions.add(ActionIds.checkForLatestBuild, UpdateTexts.checkLatestBuildLabel());
    this.actions.add(ActionIds.register, RegistrationTexts.getRegisterLabel());
    // License Agreement and About, like exit and preferences, are registered only when not on
    // macOS.
    if (!Platform2.isMacOs()) {
      this.actions.add(ActionIds.licenseAgreement, "License Agreement");
      this.actions.add(ActionIds.about, AboutTexts.aboutTitle());
    }

    // Debug entries exist only while DebugFlags.isDebugMenuEnabled() returns true; none of them
    // carry an accelerator.
    if (DebugFlags.isDebugMenuEnabled()) {
      this.actions.add(ActionIds.debugCreateHeapDump, "Create Heap Dump");
      this.actions.add(ActionIds.debugCreateThreadDumps, "Create Periodical Thread Dumps");
      this.actions.add(ActionIds.debugEnableRefreshTraceLogging, "Starting Tracing Refreshing");
      this.actions.add(ActionIds.debugLogFileMonitorEvents, "Log File Monitor Events");
      this.actions.add(ActionIds.debugLogFileMonitorState, "Log File Monitor State");
      this.actions.add(ActionIds.debugLogOpenRepositories, "Log Open Repositories");
      this.actions.add(ActionIds.debugPeriodicalRefreshing, "Start Periodical Refreshing");
      this.actions.add(ActionIds.debugRestart, "Restart");
      this.actions.add(ActionIds.debugRunGc, "Run GC");
      // The second group needs both the debug menu and DebugFlags.updateCheckEnabled, since it is
      // nested inside the outer check.
      if (DebugFlags.updateCheckEnabled) {
        this.actions.add(ActionIds.debugAccessHostingProviders, "Access Hosting Providers");
        this.actions.add(ActionIds.debugAllocateMemory, "Allocate RAM");
        this.actions.add(ActionIds.debugCreateNonDisposedSwtResource, "Create Non-Disposed SWT Resource");
        this.actions.add(ActionIds.debugEndlessCommand, "Start Endless Command");
        this.actions.add(ActionIds.debugLogCreateEndlessTags, "Create Endless Tags");
        this.actions.add(ActionIds.debugLockRepository, "Lock Repository");
        this.actions.add(ActionIds.debugMarkTopCommitsWithAiMarker, "Mark top commits with @ai marker");
        this.actions.add(ActionIds.debugNativeCrash, "Native Crash");
        this.actions.add(ActionIds.debugThrowMemoryMappedIOError, "Throw Memory-Mapped I/O Error");
        this.actions.add(ActionIds.debugThrowNotNullParameterAnnotation, "Throw NotNull Parameter Annotation");
        this.actions.add(ActionIds.debugThrowNotNullReturnAnnotation, "Throw NotNull Return Annotation");
        this.actions.add(ActionIds.debugThrowOome, "Throw OutOfMemoryError");
        this.actions.add(ActionIds.debugThrowQAssertion, "Throw Q Assertion");
        this.actions.add(ActionIds.debugThrowSilentException, "Throw Silent Exception");
        this.actions.add(ActionIds.debugThrowSwtErrorNoMoreHandles, "Throw SWTError(NO_HANDLES)");
        this.actions.add(ActionIds.debugThrowSwtExceptionFromCallback, "Throw SWTException from Callback");
        this.actions.add(ActionIds.debugThrowVisibleException, "Throw Visible Exception");
      }
    }

    this.actions.add(ActionIds.repositoryClose, "Repository Close");
    this.actions.add(ActionIds.repositoryFavorite, "Repository Toggle Favorite");
    this.actions.add(ActionIds.repositoryOpen, "Open Repository");
    this.actions.add(ActionIds.repositoryOpenInNewWindow, "Open Repository in New Window");
    // Repository remove and rename share their keys with delete (keyMask) and with the other F2
    // rename entries.
    this.actions.add(ActionIds.repositoryRemove, "Repository " + UiStrings.ellipsize("Remove")).setAccelerator(SWT.NONE, ShortcutKeys.keyMask);
    this.actions.add(ActionIds.repositoryRename, "Repository " + UiStrings.ellipsize("Rename")).setAccelerator(SWT.NONE, SWT.F2);
    this.actions.add(ActionIds.branchesSortByName, "Sort Refs by Name");
    this.actions.add(ActionIds.branchesSortByNameReversed, "Sort Refs by Name (Numbers Reversed)");
    this.actions.add(ActionIds.branchesSortByTime, "Sort Refs by Commit Time");
    this.actions.add(ActionIds.branchesGitFlowRemoteOnly, "Branches: Show remote branches in their Git-Flow sections");
    this.actions.add(ActionIds.branchesSectionize, "Branches: Group tags and branches by path-like name (foo/bar)");
    this.actions.add(ActionIds.branchesSectionsBeforeRefs, "Branches: Except for single refs");
    this.actions.add(ActionIds.branchesSectionizeCompact, "Branches: Show groups first");
    this.actions.add(ActionIds.branchesSectionizeAfterLastSlash, "Branches: After Last Slash");
    this.actions.add(ActionIds.branchesSelectObsolete, "Branches: Select Obsolete Local Branches");
    // The diff panel, the changes view and the compare-editor settings each register their own
    // entries into the shared mapping. The last two also receive a category label string; the diff
    // panel call passes null as its first argument.
    DiffPanel.populatePreferences(null, actions);
    ChangesActions.registerApplyActions("Changes View", actions);
    CompareEditorSettings.bindOptionLabels("File Editor", actions);
    this.actions.add(ActionIds.previewRefresh, "Changes Reload").setAccelerator(SWT.SHIFT, SWT.F5);
    this.actions.add(ActionIds.previewCompareHeadVsIndex, DiffMode.HEAD_VS_INDEX.getTitle());
    this.actions.add(ActionIds.previewCompareIndexVsWT, DiffMode.INDEX_VS_WORKING_TREE.getTitle());
    this.actions.add(ActionIds.previewCompareAutomatic, "Changes Automatic");
    this.actions.add(ActionIds.repositorySelectObsolete, "Select Obsolete Repositories");
    // Alt+ArrowLeft reveals the previous commit and Alt+Home the working tree; Blame perspective
    // later reuses Alt+Home.
    this.actions.add(ActionIds.revealPrevCommit, "Reveal Previous Commit").setAccelerator(SWT.ALT, SWT.ARROW_LEFT);
    this.actions.add(ActionIds.revealHomeCommit, "Reveal Working Tree").setAccelerator(SWT.ALT, SWT.HOME);
    this.actions.add(ActionIds.logCommitsColoringDefault, "Default Coloring");
    this.actions.add(ActionIds.logCommitsColoringBranch, "Branch Coloring");
    this.actions.add(ActionIds.logCommitsColoringMerge, "Mergeable Coloring");
    this.actions.add(ActionIds.logCommitsColoringLegacy, "Varying Coloring");
    this.actions.add(ActionIds.sortCommitsMergeParentsBeforeFirstParents, "Sort Merge Parents before First Parents");
    this.actions.add(ActionIds.sortCommitsFirstParentsBeforeMergeParents, "Sort First Parents before Merge Parents");
    this.actions.add(ActionIds.sortCommitsAsIs, "Sort By Time");
    this.actions.add(ActionIds.subtreeIncludeMergesChangedOnly, "Include Merge Only if File was Changed");
    this.actions.add(ActionIds.subtreeIncludeMergesChangedAdded, "Include Merge if File was Changed or Added");
    this.actions.add(ActionIds.subtreeIncludeMergesInsignificant, "Include Merge Even if File was Not Changed");
    this.actions.add(ActionIds.logShowOnlyFirstParents, "Follow Only First Parent");
    this.actions.add(ActionIds.logTopoFiltering, "Show Graph While Filtering");
    this.actions.add(ActionIds.includeTrackedRemoteBranches, "Include Tracked Remote Branches");
    this.actions.add(ActionIds.logWorkingTreeIndexPermanent, "Show Working Tree Permanently");
    this.actions.add(ActionIds.stdOpenSubmodule, "Open a Submodule");
    this.actions.add(ActionIds.stdOpenSubmoduleFromFile, "Open this Submodule");
    this.actions.add(ActionIds.stdProviderOpenRefInBrowser, "Open in GitHub (Branch)");
    this.actions.add(ActionIds.stdProviderOpenFileInBrowser, "Open in GitHub (File)");
    this.actions.add(ActionIds.stdCiResultOpenInBrowser, "Open CI Result");
    // Local-changes and history modes take primaryModifier with 1 and 2, the same combinations as
    // the Unchanged and Unversioned view toggles earlier.
    this.actions.add(ActionIds.stdSetModeWt, "Show Local Changes").setAccelerator(ShortcutKeys.primaryModifier, '1');
    this.actions.add(ActionIds.stdSetModeHistory, "Show History").setAccelerator(ShortcutKeys.primaryModifier, '2');
    // The two layout entries exist only while RepoViewLayout.layoutActionsEnabled is true.
    if (RepoViewLayout.layoutActionsEnabled) {
      this.actions.add(ActionIds.stdLayout1, "Set Layout 1").setAccelerator(SWT.CTRL | SWT.ALT, '1');
      this.actions.add(ActionIds.stdLayout2, "Set Layout 2").setAccelerator(SWT.CTRL | SWT.ALT, '2');
    }

    // The compare editor's save uses primaryModifier with S, the same as stashSave and saveAs
    // above.
    this.actions.add(CompareEditorMenuBar.fileSaveId, SaveStrings.getSaveName()).setAccelerator(ShortcutKeys.primaryModifier, 'S');
    // Edit and search accelerators come from EditorActions; the search call also passes true along
    // with the mapping.
    EditorActions.addEditAccelerators(actions);
    EditorActions.addSearchAccelerators(true, actions);
    String fileComparePrefix = "File Compare ";
    // setCategory groups the HTML export entry under the File Compare category string, and it
    // returns the entry so further calls could chain.
    this.actions.add(WorktreeActions.fileExportHtmlAction, HtmlExportText.getTitle()).setCategory("File Compare ");
    // The compare actions register editor, view and remaining entries, each call receiving the
    // same File Compare category string literal.
    CompareActions.registerEditorActions("File Compare ", actions);
    CompareActions.registerViewActions("File Compare ", actions);
    CompareActions.registerAllActions("File Compare ", actions);
    // Index-editor layouts form the Index Editor category with Ctrl+Shift plus digits 1 to 4, one
    // digit per layout.
    this.actions.add(ViewLayouts.VIEW_LAYOUT_HEAD_INDEX_WT, "View All").setCategory("Index Editor").setAccelerator(SWT.CTRL | SWT.SHIFT, '1');
    this.actions.add(ViewLayouts.VIEW_LAYOUT_HEAD_INDEX, "View HEAD and Index").setCategory("Index Editor").setAccelerator(SWT.CTRL | SWT.SHIFT, '2');
    this.actions.add(ViewLayouts.VIEW_LAYOUT_INDEX_WT, "View Index and Working Tree").setCategory("Index Editor").setAccelerator(SWT.CTRL | SWT.SHIFT, '3');
    this.actions.add(ViewLayouts.VIEW_LAYOUT_HEAD_WT_ABOVE_INDEX, "View HEAD and Working Tree Above Index").setCategory("Index Editor").setAccelerator(SWT.CTRL | SWT.SHIFT, '4');
    // Blame entries are grouped under the Blame category, with setCategory called before
    // setAccelerator in each chain. Their Alt+arrow and Alt+Home keys repeat bindings used above.
    this.actions.add(BlameActionKeys.perspective, BlameTexts.getBlamePerspectiveLabel()).setCategory("Blame ").setAccelerator(SWT.ALT, SWT.HOME);
    this.actions.add(BlameActionKeys.origin, BlameTexts.getBlameOriginLabel()).setCategory("Blame ").setAccelerator(SWT.ALT, SWT.ARROW_UP);
    this.actions.add(BlameActionKeys.origins, BlameTexts.getOriginsLabel()).setCategory("Blame ").setAccelerator(SWT.ALT, SWT.ARROW_DOWN);
    this.actions.add(BlameActionKeys.highlightBlame, BlameTexts.getHighlightBlameLabel()).setCategory("Blame ").setAccelerator(SWT.ALT, SWT.END);
    this.actions.add(BlameActionKeys.highlightOrigin, BlameTexts.getHighlightOriginLabel()).setCategory("Blame ").setAccelerator(SWT.ALT, SWT.PAGE_UP);
    this.actions.add(BlameActionKeys.ignoreWhitespace, BlameTexts.getIgnoreWhitespaceLabel()).setCategory("Blame ").setAccelerator(ShortcutKeys.primaryModifier, 'Z');
    // Line History uses primaryModifier+Shift+1 within the Blame category.
    this.actions.add(BlameActionKeys.lineHistory, "Line History").setCategory("Blame ").setAccelerator(ShortcutKeys.primaryModifier | SWT.SHIFT, '1');
    // The conflict solver, the blame menu and the AI commit-message options register their entries
    // last, each on the same mapping.
    ConflictSolverView.registerMenus("Conflict Solver", actions);
    BlameMenu.register(actions);
    AiCommitMessageManager.registerOptions(actions);
  }
}
