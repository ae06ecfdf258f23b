package com.miratra.norterex;

import norterex.ActionEvent;

/**
 * Identifiers of all menu and toolbar actions; the string given to ActionEvent.of is the id used
 * to look an action up, so renaming a string changes which binding and menu entry it matches.
 */
public final class ActionIds {
	public static final ActionEvent bisectStart = ActionEvent.of("bisectStart");
	public static final ActionEvent bisectGood = ActionEvent.of("bisectGood");
	public static final ActionEvent bisectBad = ActionEvent.of("bisectBad");
	public static final ActionEvent bisectTryCommit = ActionEvent.of("bisectTryCommit");
	public static final ActionEvent branchAbort = ActionEvent.of("branchAbort");
	public static final ActionEvent branchContinue = ActionEvent.of("branchContinue");
	public static final ActionEvent branchAdd = ActionEvent.of("branchAdd");
	public static final ActionEvent branchAddTag = ActionEvent.of("branchAddTag");
	public static final ActionEvent checkout = ActionEvent.of("checkout");
	public static final ActionEvent cherryPick = ActionEvent.of("cherryPick");
	public static final ActionEvent branchDelete = ActionEvent.of("branchDelete");
	public static final ActionEvent editCommitAuthor = ActionEvent.of("editCommitAuthor");
	public static final ActionEvent editCommitMessage = ActionEvent.of("editCommitMessage");
	public static final ActionEvent fastForward = ActionEvent.of("fastForward");
	public static final ActionEvent forgetCommit = ActionEvent.of("forgetCommit");
	public static final ActionEvent integrateMain = ActionEvent.of("integrateMain");
	public static final ActionEvent merge = ActionEvent.of("merge");
	public static final ActionEvent modifyCommit = ActionEvent.of("modifyCommit");
	public static final ActionEvent splitCommit = ActionEvent.of("splitCommit");
	public static final ActionEvent squashCommits = ActionEvent.of("squashCommits");
	public static final ActionEvent rebaseStep = ActionEvent.of("rebaseStep");
	public static final ActionEvent rebaseHeadTo = ActionEvent.of("rebaseHeadTo");
	public static final ActionEvent rebaseInteractive = ActionEvent.of("rebaseInteractive");
	public static final ActionEvent rebaseSkip = ActionEvent.of("rebaseSkip");
	public static final ActionEvent branchRename = ActionEvent.of("branchRename");
	public static final ActionEvent branchResetTracking = ActionEvent.of("branchResetTracking");
	public static final ActionEvent revealCommit = ActionEvent.of("revealCommit");
	public static final ActionEvent revealCommitExtend = ActionEvent.of("revealCommitExtend");
	public static final ActionEvent revealCommitWithHead = ActionEvent.of("revealCommitWithHead");
	public static final ActionEvent revert = ActionEvent.of("revert");
	public static final ActionEvent branchSetTracking = ActionEvent.of("branchSetTracking");
	public static final ActionEvent branchSplitFiles = ActionEvent.of("branchSplitFiles");
	public static final ActionEvent subtreeAdd = ActionEvent.of("subtreeAdd");
	public static final ActionEvent subtreeMerge = ActionEvent.of("subtreeMerge");
	public static final ActionEvent subtreePush = ActionEvent.of("subtreePush");
	public static final ActionEvent subtreeReset = ActionEvent.of("subtreeReset");
	public static final ActionEvent subtreeSplit = ActionEvent.of("subtreeSplit");
	public static final ActionEvent showInMyHistory = ActionEvent.of("showInMyHistory");
	public static final ActionEvent branchesSortByName = ActionEvent.of("branchesSortByName");
	public static final ActionEvent branchesSortByNameReversed = ActionEvent.of("branchesSortByNameReversed");
	public static final ActionEvent branchesSortByTime = ActionEvent.of("branchesSortByTime");
	public static final ActionEvent branchesGitFlowRemoteOnly = ActionEvent.of("branchesGitFlowRemoteOnly");
	public static final ActionEvent branchesSectionize = ActionEvent.of("branchesSectionize");
	public static final ActionEvent branchesSectionizeCompact = ActionEvent.of("branchesSectionizeCompact");
	public static final ActionEvent branchesSectionsBeforeRefs = ActionEvent.of("branchesSectionsBeforeRefs");
	public static final ActionEvent branchesSectionizeAfterLastSlash = ActionEvent.of("branchesSectionizeAfterLastSlash");
	public static final ActionEvent branchesSelectObsolete = ActionEvent.of("branchesSelectObsolete");
	public static final ActionEvent clearOutput = ActionEvent.of("clearOutput");
	public static final ActionEvent configureToolbar = ActionEvent.of("configureToolbar");
	public static final ActionEvent copyCommitMessage = ActionEvent.of("copyCommitMessage");
	public static final ActionEvent copyCommitId = ActionEvent.of("copyCommitId");
	public static final ActionEvent copyName = ActionEvent.of("copyName");
	public static final ActionEvent copyPath = ActionEvent.of("copyPath");
	public static final ActionEvent copyRelativePath = ActionEvent.of("copyRelativePath");
	public static final ActionEvent filterCommits = ActionEvent.of("filterCommits");
	public static final ActionEvent filterFiles = ActionEvent.of("filterFiles");
	public static final ActionEvent selectCommittableFiles = ActionEvent.of("selectCommittableFiles");
	public static final ActionEvent selectDirectory = ActionEvent.of("selectDirectory");
	public static final ActionEvent selectRoot = ActionEvent.of("selectRoot");
	public static final ActionEvent fixup = ActionEvent.of("fixup");
	public static final ActionEvent flowConfigure = ActionEvent.of("flowConfigure");
	public static final ActionEvent flowContext = ActionEvent.of("flowContext");
	public static final ActionEvent flowFeatureFinish = ActionEvent.of("flowFeatureFinish");
	public static final ActionEvent flowFeatureStart = ActionEvent.of("flowFeatureStart");
	public static final ActionEvent flowHotfixFinish = ActionEvent.of("flowHotfixFinish");
	public static final ActionEvent flowHotfixStart = ActionEvent.of("flowHotfixStart");
	public static final ActionEvent flowIntegrateDevelop = ActionEvent.of("flowIntegrateDevelop");
	public static final ActionEvent flowReleaseFinish = ActionEvent.of("flowReleaseFinish");
	public static final ActionEvent flowReleaseStart = ActionEvent.of("flowReleaseStart");
	public static final ActionEvent flowSupportStart = ActionEvent.of("flowSupportStart");
	public static final ActionEvent lfsInstall = ActionEvent.of("lfsInstall");
	public static final ActionEvent lfsPrune = ActionEvent.of("lfsPrune");
	public static final ActionEvent lfsTrack = ActionEvent.of("lfsTrack");
	public static final ActionEvent lfsLock = ActionEvent.of("lfsLock");
	public static final ActionEvent lfsUnlock = ActionEvent.of("lfsUnlock");
	public static final ActionEvent add = ActionEvent.of("add");
	/**
	 * This id uses hyphens unlike the others; code matching it must use this exact spelling.
	 */
	public static final ActionEvent assumeUnchangedToggle = ActionEvent.of("assume-unchanged-toggle");
	public static final ActionEvent clean = ActionEvent.of("clean");
	public static final ActionEvent commit = ActionEvent.of("commit");
	public static final ActionEvent delete = ActionEvent.of("delete");
	public static final ActionEvent discard = ActionEvent.of("discard");
	public static final ActionEvent editFile = ActionEvent.of("editFile");
	public static final ActionEvent fixCaseChange = ActionEvent.of("fixCaseChange");
	public static final ActionEvent localGc = ActionEvent.of("localGc");
	public static final ActionEvent ignore = ActionEvent.of("ignore");
	public static final ActionEvent ignoreReveal = ActionEvent.of("ignoreReveal");
	public static final ActionEvent indexEditor = ActionEvent.of("indexEditor");
	public static final ActionEvent remove = ActionEvent.of("remove");
	public static final ActionEvent rename = ActionEvent.of("rename");
	public static final ActionEvent reset = ActionEvent.of("reset");
	public static final ActionEvent resetAdvanced = ActionEvent.of("resetAdvanced");
	public static final ActionEvent resolveOurs = ActionEvent.of("resolveOurs");
	public static final ActionEvent resolveTheirs = ActionEvent.of("resolveTheirs");
	public static final ActionEvent resolveRecreateConflict = ActionEvent.of("resolveRecreateConflict");
	public static final ActionEvent rewriteTextFile = ActionEvent.of("rewriteTextFile");
	public static final ActionEvent rollbackTo = ActionEvent.of("rollbackTo");
	public static final ActionEvent skipWorkTree = ActionEvent.of("skipWorkTree");
	public static final ActionEvent stage = ActionEvent.of("stage");
	public static final ActionEvent stageAll = ActionEvent.of("stageAll");
	public static final ActionEvent stashApply = ActionEvent.of("stashApply");
	public static final ActionEvent stashDrop = ActionEvent.of("stashDrop");
	public static final ActionEvent stashRename = ActionEvent.of("stashRename");
	public static final ActionEvent stashSave = ActionEvent.of("stashSave");
	public static final ActionEvent stashSaveSelection = ActionEvent.of("stashSaveSelection");
	public static final ActionEvent undoLastCommit = ActionEvent.of("undoLastCommit");
	public static final ActionEvent unstage = ActionEvent.of("unstage");
	public static final ActionEvent unstageAll = ActionEvent.of("unstageAll");
	public static final ActionEvent worktreeAdd = ActionEvent.of("worktreeAdd");
	public static final ActionEvent worktreePrune = ActionEvent.of("worktreePrune");
	public static final ActionEvent worktreeRemove = ActionEvent.of("worktreeRemove");
	public static final ActionEvent previewCompareAutomatic = ActionEvent.of("previewCompareAutomatic");
	public static final ActionEvent previewCompareHeadVsIndex = ActionEvent.of("previewCompareHeadVsIndex");
	public static final ActionEvent previewCompareIndexVsWT = ActionEvent.of("previewCompareIndexVsWT");
	public static final ActionEvent previewRefresh = ActionEvent.of("previewRefresh");
	/**
	 * Bound by the context menu builder to the add repository action.
	 */
	public static final ActionEvent repositoryAdd = ActionEvent.of("repositoryAdd");
	public static final ActionEvent repositoryAddGroup = ActionEvent.of("repositoryAddGroup");
	/**
	 * Bound by the context menu builder to the clone repository action.
	 */
	public static final ActionEvent repositoryClone = ActionEvent.of("repositoryClone");
	public static final ActionEvent repositoryClose = ActionEvent.of("repositoryClose");
	public static final ActionEvent repositoryFavorite = ActionEvent.of("repositoryFavorite");
	public static final ActionEvent repositoryOpen = ActionEvent.of("repositoryOpen");
	public static final ActionEvent repositoryOpenInNewWindow = ActionEvent.of("repositoryOpenInNewWindow");
	public static final ActionEvent openRootLog = ActionEvent.of("openRootLog");
	public static final ActionEvent openWorkingTree = ActionEvent.of("openWorkingTree");
	public static final ActionEvent repositoryRename = ActionEvent.of("repositoryRename");
	public static final ActionEvent repositoryRemove = ActionEvent.of("repositoryRemove");
	public static final ActionEvent repositorySearch = ActionEvent.of("repositorySearch");
	public static final ActionEvent repositorySelectObsolete = ActionEvent.of("repositorySelectObsolete");
	public static final ActionEvent repositorySettings = ActionEvent.of("repositorySettings");
	public static final ActionEvent repositoryEditConfig = ActionEvent.of("repositoryEditConfig");
	public static final ActionEvent repositoryEditConfigUser = ActionEvent.of("repositoryEditConfigUser");
	public static final ActionEvent annotate = ActionEvent.of("annotate");
	public static final ActionEvent investigate = ActionEvent.of("investigate");
	public static final ActionEvent conflictSolver = ActionEvent.of("conflictSolver");
	public static final ActionEvent log = ActionEvent.of("log");
	public static final ActionEvent open = ActionEvent.of("open");
	public static final ActionEvent showChanges = ActionEvent.of("showChanges");
	public static final ActionEvent compareWithWorkingTree = ActionEvent.of("compareWithWorkingTree");
	public static final ActionEvent saveAs = ActionEvent.of("saveAs");
	public static final ActionEvent remoteAdd = ActionEvent.of("remoteAdd");
	public static final ActionEvent remoteCopyUrl = ActionEvent.of("remoteCopyUrl");
	public static final ActionEvent remoteDelete = ActionEvent.of("remoteDelete");
	public static final ActionEvent remoteProperties = ActionEvent.of("remoteProperties");
	public static final ActionEvent remoteFetch = ActionEvent.of("remoteFetch");
	public static final ActionEvent remoteFetchAll = ActionEvent.of("remoteFetchAll");
	public static final ActionEvent remoteFetchMore = ActionEvent.of("remoteFetchMore");
	public static final ActionEvent fetch = ActionEvent.of("fetch");
	public static final ActionEvent push = ActionEvent.of("push");
	public static final ActionEvent pushCommits = ActionEvent.of("pushCommits");
	public static final ActionEvent pushTo = ActionEvent.of("pushTo");
	public static final ActionEvent pushToGerrit = ActionEvent.of("pushToGerrit");
	public static final ActionEvent remoteRename = ActionEvent.of("remoteRename");
	public static final ActionEvent setDepth = ActionEvent.of("setDepth");
	public static final ActionEvent sync = ActionEvent.of("sync");
	public static final ActionEvent reviewCommentCreate = ActionEvent.of("reviewCommentCreate");
	public static final ActionEvent previewCommentNext = ActionEvent.of("previewCommentNext");
	public static final ActionEvent previewCommentPrevious = ActionEvent.of("previewCommentPrevious");
	public static final ActionEvent reviewConfigure = ActionEvent.of("reviewConfigure");
	public static final ActionEvent reviewDumpDatabase = ActionEvent.of("reviewDumpDatabase");
	public static final ActionEvent reviewPullRequestApprove = ActionEvent.of("reviewPullRequestApprove");
	public static final ActionEvent reviewPullRequestClose = ActionEvent.of("reviewPullRequestClose");
	public static final ActionEvent reviewPullRequestCreate = ActionEvent.of("reviewPullRequestCreate");
	public static final ActionEvent reviewPullRequestDropLocal = ActionEvent.of("reviewPullRequestDropLocal");
	public static final ActionEvent reviewPullRequestFetch = ActionEvent.of("reviewPullRequestFetch");
	public static final ActionEvent reviewShowClosedPullRequests = ActionEvent.of("reviewShowClosedPullRequests");
	public static final ActionEvent reviewSync = ActionEvent.of("reviewSync");
	public static final ActionEvent submoduleRegister = ActionEvent.of("submoduleRegister");
	public static final ActionEvent submoduleDeactivate = ActionEvent.of("submoduleDeactivate");
	public static final ActionEvent submoduleDeinit = ActionEvent.of("submoduleDeinit");
	public static final ActionEvent submoduleInit = ActionEvent.of("submoduleInit");
	public static final ActionEvent submoduleReset = ActionEvent.of("submoduleReset");
	public static final ActionEvent submoduleSync = ActionEvent.of("submoduleSync");
	public static final ActionEvent submoduleUnregister = ActionEvent.of("submoduleUnregister");
	public static final ActionEvent viewFromSubmodules = ActionEvent.of("viewFromSubmodules");
	public static final ActionEvent viewIgnored = ActionEvent.of("viewIgnored");
	public static final ActionEvent viewRenameSource = ActionEvent.of("viewRenameSource");
	public static final ActionEvent refresh = ActionEvent.of("refresh");
	public static final ActionEvent viewRecursive = ActionEvent.of("viewRecursive");
	public static final ActionEvent viewSeparateWtAndIndex = ActionEvent.of("viewSeparateWtAndIndex");
	public static final ActionEvent viewSkipped = ActionEvent.of("viewSkipped");
	public static final ActionEvent viewToolBar = ActionEvent.of("viewToolBar");
	public static final ActionEvent viewUnchanged = ActionEvent.of("viewUnchanged");
	public static final ActionEvent viewUnchangedAssumed = ActionEvent.of("viewUnchangedAssumed");
	public static final ActionEvent viewUnversioned = ActionEvent.of("viewUnversioned");
	public static final ActionEvent windowLayoutReset = ActionEvent.of("windowLayoutReset");
	public static final ActionEvent windowLayoutSetMain = ActionEvent.of("windowLayoutSetMain");
	public static final ActionEvent windowLayoutSetReview = ActionEvent.of("windowLayoutSetReview");
	public static final ActionEvent logRepository = ActionEvent.of("logRepository");
	public static final ActionEvent windowMaximizeRestore = ActionEvent.of("windowMaximizeRestore");
	/**
	 * The window actions bound in the context menu builder use these ids together with
	 * logRepository and windowWorkingTree.
	 */
	public static final ActionEvent newWindow = ActionEvent.of("newWindow");
	public static final ActionEvent newStandardWindow = ActionEvent.of("newStandardWindow");
	public static final ActionEvent windowHideView = ActionEvent.of("windowHideView");
	public static final ActionEvent windowBranches = ActionEvent.of("windowBranches");
	public static final ActionEvent windowChanges = ActionEvent.of("windowChanges");
	public static final ActionEvent windowComments = ActionEvent.of("windowComments");
	public static final ActionEvent windowGraph = ActionEvent.of("windowGraph");
	public static final ActionEvent windowDebugLog = ActionEvent.of("windowDebugLog");
	public static final ActionEvent windowCommit = ActionEvent.of("windowCommit");
	public static final ActionEvent windowDirectories = ActionEvent.of("windowDirectories");
	public static final ActionEvent windowFiles = ActionEvent.of("windowFiles");
	public static final ActionEvent windowJournal = ActionEvent.of("windowJournal");
	public static final ActionEvent windowOutput = ActionEvent.of("windowOutput");
	public static final ActionEvent windowWorkingTree = ActionEvent.of("windowWorkingTree");
	/**
	 * Debug actions sit in the debug menu, which the menu visitor skips unless the debug menu is
	 * enabled.
	 */
	public static final ActionEvent debugAccessHostingProviders = ActionEvent.of("debugAccessHostingProviders");
	public static final ActionEvent debugAllocateMemory = ActionEvent.of("debugAllocateMemory");
	public static final ActionEvent debugCreateHeapDump = ActionEvent.of("debugCreateHeapDump");
	public static final ActionEvent debugCreateNonDisposedSwtResource = ActionEvent.of("debugCreateNonDisposedSwtResource");
	public static final ActionEvent debugCreateThreadDumps = ActionEvent.of("debugCreateThreadDumps");
	public static final ActionEvent debugEnableRefreshTraceLogging = ActionEvent.of("debugEnableRefreshTraceLogging");
	public static final ActionEvent debugEndlessCommand = ActionEvent.of("debugEndlessCommand");
	public static final ActionEvent debugLockRepository = ActionEvent.of("debugLockRepository");
	public static final ActionEvent debugLogCreateEndlessTags = ActionEvent.of("debugLogCreateEndlessTags");
	public static final ActionEvent debugLogFileMonitorEvents = ActionEvent.of("debugLogFileMonitorEvents");
	public static final ActionEvent debugLogFileMonitorState = ActionEvent.of("debugLogFileMonitorState");
	public static final ActionEvent debugLogOpenRepositories = ActionEvent.of("debugLogOpenRepositories");
	public static final ActionEvent debugMarkTopCommitsWithAiMarker = ActionEvent.of("debugMarkTopCommitsWithAiMarker");
	public static final ActionEvent debugNativeCrash = ActionEvent.of("debugNativeCrash");
	public static final ActionEvent debugPeriodicalRefreshing = ActionEvent.of("debugPeriodicalRefreshing");
	public static final ActionEvent debugRestart = ActionEvent.of("debugRestart");
	public static final ActionEvent debugRunGc = ActionEvent.of("debugRunGc");
	public static final ActionEvent debugThrowMemoryMappedIOError = ActionEvent.of("debugThrowMemoryMappedIOError");
	public static final ActionEvent debugThrowNotNullParameterAnnotation = ActionEvent.of("debugThrowNotNullParameterAnnotation");
	public static final ActionEvent debugThrowNotNullReturnAnnotation = ActionEvent.of("debugThrowNotNullReturnAnnotation");
	public static final ActionEvent debugThrowOome = ActionEvent.of("debugThrowOome");
	public static final ActionEvent debugThrowQAssertion = ActionEvent.of("debugThrowQAssertion");
	public static final ActionEvent debugThrowSilentException = ActionEvent.of("debugThrowSilentException");
	public static final ActionEvent debugThrowSwtErrorNoMoreHandles = ActionEvent.of("debugThrowSwtErrorNoMoreHandles");
	public static final ActionEvent debugThrowSwtExceptionFromCallback = ActionEvent.of("debugThrowSwtExceptionFromCallback");
	public static final ActionEvent debugThrowVisibleException = ActionEvent.of("debugThrowVisibleException");
	public static final ActionEvent about = ActionEvent.of("about");
	public static final ActionEvent checkForNewVersion = ActionEvent.of("checkForNewVersion");
	public static final ActionEvent checkForLatestBuild = ActionEvent.of("checkForLatestBuild");
	public static final ActionEvent contactSupport = ActionEvent.of("contactSupport");
	public static final ActionEvent licenseAgreement = ActionEvent.of("licenseAgreement");
	public static final ActionEvent mailingList = ActionEvent.of("mailingList");
	/**
	 * Bound to an action opening the documentation in a browser.
	 */
	public static final ActionEvent openDocumentation = ActionEvent.of("openDocumentation");
	public static final ActionEvent openUserEcho = ActionEvent.of("openUserEcho");
	public static final ActionEvent register = ActionEvent.of("register");
	public static final ActionEvent findObject = ActionEvent.of("findObject");
	public static final ActionEvent exit = ActionEvent.of("exit");
	public static final ActionEvent preferences = ActionEvent.of("preferences");
	public static final ActionEvent sortCommitsAsIs = ActionEvent.of("sortCommitsAsIs");
	public static final ActionEvent sortCommitsFirstParentsBeforeMergeParents = ActionEvent.of("sortCommitsFirstParentsBeforeMergeParents");
	public static final ActionEvent sortCommitsMergeParentsBeforeFirstParents = ActionEvent.of("sortCommitsMergeParentsBeforeFirstParents");
	public static final ActionEvent subtreeIncludeMergesChangedOnly = ActionEvent.of("subtreeIncludeMergesChangedOnly");
	public static final ActionEvent subtreeIncludeMergesChangedAdded = ActionEvent.of("subtreeIncludeMergesChangedAdded");
	public static final ActionEvent subtreeIncludeMergesInsignificant = ActionEvent.of("subtreeIncludeMergesInsignificant");
	public static final ActionEvent includeTrackedRemoteBranches = ActionEvent.of("includeTrackedRemoteBranches");
	public static final ActionEvent gotoChildrenCommit = ActionEvent.of("gotoChildrenCommit");
	public static final ActionEvent gotoParentsCommit = ActionEvent.of("gotoParentsCommit");
	public static final ActionEvent viewSetAnchorCommit = ActionEvent.of("viewSetAnchorCommit");
	public static final ActionEvent revealPrevCommit = ActionEvent.of("revealPrevCommit");
	public static final ActionEvent revealHomeCommit = ActionEvent.of("revealHomeCommit");
	public static final ActionEvent logWorkingTreeIndexPermanent = ActionEvent.of("logWorkingTreeIndexPermanent");
	public static final ActionEvent logShowOnlyFirstParents = ActionEvent.of("logShowOnlyFirstParents");
	public static final ActionEvent logTopoFiltering = ActionEvent.of("logTopoFiltering");
	public static final ActionEvent logCommitsColoringDefault = ActionEvent.of("logCommitsColoringDefault");
	public static final ActionEvent logCommitsColoringBranch = ActionEvent.of("logCommitsColoringBranch");
	public static final ActionEvent logCommitsColoringMerge = ActionEvent.of("logCommitsColoringMerge");
	public static final ActionEvent logCommitsColoringLegacy = ActionEvent.of("logCommitsColoringLegacy");
	public static final ActionEvent stdOpenSubmodule = ActionEvent.of("stdOpenSubmodule");
	public static final ActionEvent stdOpenSubmoduleFromFile = ActionEvent.of("stdOpenSubmoduleFromFile");
	public static final ActionEvent stdProviderOpenRefInBrowser = ActionEvent.of("stdProviderOpenRefInBrowser");
	public static final ActionEvent stdProviderOpenFileInBrowser = ActionEvent.of("stdProviderOpenFileInBrowser");
	public static final ActionEvent stdCiResultOpenInBrowser = ActionEvent.of("stdCiResultOpenInBrowser");
	public static final ActionEvent stdSetModeWt = ActionEvent.of("stdSetModeWt");
	public static final ActionEvent stdSetModeHistory = ActionEvent.of("stdSetModeHistory");
	public static final ActionEvent stdLayout1 = ActionEvent.of("stdLayout1");
	public static final ActionEvent stdLayout2 = ActionEvent.of("stdLayout2");

}
