/*
 * Decides what continuing a rebase should do, using the rebase head state read at construction and
 * the working-tree state read in run. run returns a UI task. For a clean tree it offers
 * split-specific, modify/step, continue or skip dialogs. For a dirty tree without a split commit,
 * it first asks whether the changes should go into the commit, then either warns about conflicts
 * or prompts to commit or continue. Confirmed continues call continueRebase, which queues a
 * ContinueRebaseAction, while skipping goes through SkipCommitCallback. register submits the
 * handler itself to the command context.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RebaseContinueHandler implements ConfigTask {

    /**
     * The package-visible fields repository, rebaseRunner, resultHandler and splitCommitId are
     * read by ContinueRebaseCallback and SkipCommitCallback.
     */
    final RepositoryInfo repository;
    private final boolean stepMode;
    final ActionContext3 rebaseRunner;
    final ActionOptions resultHandler;
    private final WorkTreeCommitAction commitManager;
    private final boolean rebasing;
    final Sha1Digest splitCommitId;
    private final RebaseType splitMode;
    private final boolean modifying;

    public RebaseContinueHandler(RepositoryInfo repository, boolean stepMode, ActionContext3 rebaseRunner, ActionOptions resultHandler, @Nullable WorkTreeCommitAction commitManager) {
        this.repository = repository;
        this.stepMode = stepMode;
        this.rebaseRunner = rebaseRunner;
        this.resultHandler = resultHandler;
        this.commitManager = commitManager;
        // All four state fields come from this one head reader. Without a reader, the handler acts
        // as not rebasing, not stopped for edit, and without a split commit.
        HeadReader headReader = repository.getHeadReader();
        this.rebasing = headReader != null && repository.getRepoState() == RepositoryState.REBASING;
        this.splitCommitId = headReader != null ? headReader.getAmendCommit() : null;
        this.splitMode = headReader != null ? headReader.getType() : null;
        this.modifying = headReader != null && headReader.isStoppedForEdit();
        // Step mode requires a rebase stopped for edit; the assertion checks this at construction.
        if (stepMode) {
            Assertions.assertTrue(this.modifying);
        }
    }

    @Override
    @Nullable
    public final EdtTask run(@NotNull RepositoryClientFactory ecf, @NotNull ProgressSink progressMonitor, @NotNull Flag uiCallback, @NotNull ShellScope context) throws GitException {
        // Read on every run; continueRebase reads the same preference again when the action is
        // built.
        boolean preserveDirty = this.resultHandler.getPreferences().getBoolean("rebase.preserveDirty", false);
        boolean serverCleanOrding;
        boolean serverBranchsepatedCommit;
        boolean allChangesApplied;
        // The client is closed before any dialog task is returned, so the returned tasks rely only
        // on the booleans and fields captured here.
        try (RepositoryClient repositoryClient = ecf.createClientEnvironment(this.repository)) {
            // Both checks use DirtyScope.DIRTY, but only the first receives preserveDirty.
            serverCleanOrding = repositoryClient.createWorkTreeCommand().isCleanWith(preserveDirty, DirtyScope.DIRTY);
            serverBranchsepatedCommit = repositoryClient.createWorkTreeCommand().hasNoChanges(DirtyScope.DIRTY);
            Repository6 serverCleanWorkingtree = repositoryClient.openRepository();
            // The tree walk from HEAD over the split commit runs only for a split rebase with a
            // known commit, and an empty walk result counts as all changes applied. Example: for a
            // non-split rebase the expression is true without walking.
            allChangesApplied = this.splitCommitId == null || this.splitMode != RebaseType.split || CommitDiffWalker
                    .walkTrees(serverCleanWorkingtree.getRequiredHead(), Collections.singletonList(this.splitCommitId), false, serverCleanWorkingtree).isEmpty();
        }
        // Both flags are plain booleans, so the non-short-circuit `&` simply requires both to
        // hold.
        if (serverCleanOrding & serverBranchsepatedCommit) {
            // The split case is checked first, so it takes precedence over the modify/step and
            // plain-continue cases.
            if (this.splitCommitId != null && this.splitMode == RebaseType.split) {
                return s -> {
                    // allChangesApplied chooses between a continue dialog whose choice is
                    // remembered under "splitCommit.continue" and a two-button dialog answered
                    // through ContinueRebaseCallback.
                    if (allChangesApplied) {
                        OptionDialog.show("sgRebaseContinueAfterSplittingCommit", RebaseStrings.getRebaseTitle(), "Do you want to continue after splitting the commit?",
                                "The splitting of commit " + ObjectIds.format(this.splitCommitId) + " still is in progress and all changes of this commit have been applied.",
                                "Continue", this.resultHandler.getPreferenceStore(), "splitCommit.continue", s, () -> continueRebase(this.rebaseRunner.getShellScope()));
                    } else {
                        new AffirmationDialog("sgRebaseContinueWithoutApplyingAllChanges", RebaseStrings.getRebaseTitle(), "Do you want to continue splitting the commit without applying all changes?",
                                "The splitting of commit " + ObjectIds.format(this.splitCommitId)
                                        + " still is in progress, but not all changes of this commit have been applied.\n\nIf this is intentional, you can continue. Otherwise, you should click \'Put Changes into Index\' and review your changes.",
                                "Put Changes into Index", "Continue Anyway", true, true, s).show(new ContinueRebaseCallback(this));
                    }
                };
            }
            // In the modify case, stepMode selects the "modifyStep" dialog and otherwise
            // "modifyContinue". Both call continueRebase the same way and differ only in their
            // text and stored preference key.
            if (this.modifying && this.rebasing) {
                return s -> {
                    if (this.stepMode) {
                        OptionDialog.show("sgRebaseContinueNothingToCommitModifyStep", RebaseStrings.getModifyCommitTitle(), "Do you want to step to the next commit?",
                                "Clicking \'Step\' will continue the rebase and stop at the next commit. Use it to step through all pending commits, e.g. to verify whether they successfully build.",
                                "Step", this.resultHandler.getPreferenceStore(), "modifyStep", s, () -> continueRebase(this.rebaseRunner.getShellScope()));
                    } else {
                        OptionDialog.show("sgRebaseContinueNothingToCommitModifyContinue", RebaseStrings.getModifyCommitTitle(), "Do you want to continue the modify-commit-rebase?",
                                "Clicking \'Continue\' will resume the rebase, e.g. to finish after having modified the commit(s).",
                                "Continue (Resume)", this.resultHandler.getPreferenceStore(), "modifyContinue", s, () -> continueRebase(this.rebaseRunner.getShellScope()));
                    }
                };
            }
            return s -> {
                // When the repository is not in REBASING state, the only offer is to skip the
                // commit via SkipCommitCallback.
                if (this.rebasing) {
                    OptionDialog.show("sgRebaseContinueNothingToCommitContinue", RebaseStrings.getRebaseTitle(), "Do you want to continue the rebase?",
                            "The repository is in \'rebasing\' state and there is nothing to commit, so you may just continue the Rebase.",
                            "Continue Rebase", this.resultHandler.getPreferenceStore(), "rebaseContinue", s, () -> continueRebase(this.rebaseRunner.getShellScope()));
                } else {
                    new OptionDialog("sgRebaseContinueNothingToCommitSkip", RebaseStrings.getRebaseTitle(), "Do you want to skip this rebased commit?",
                            "The repository is in \'rebasing\' state, but there is nothing to commit, so you may just skip this rebased commit.", "Skip Commit", false, s)
                                    .show(new SkipCommitCallback(this));
                }
            };
        }
        // Applies only to a dirty tree outside a split. If hasNoChanges held, the question covers
        // working-tree changes alone; otherwise it covers staged and working-tree changes
        // together. Declining either question throws Cancellation and ends run. With a split
        // commit, no question is asked here.
        if (!serverCleanOrding && this.splitCommitId == null) {
            if (serverBranchsepatedCommit) {
                if (!MessageDialogs.askQuestion("sgRebaseContinueWithDirtyWorkingTree", RebaseStrings.getRebaseTitle(), "Do you want the working tree changes to be part of the new commit?",
                        "Rebase Continue will store all working tree changes in the commit.", "Continue", false, context)) {
                    throw new Cancellation();
                }
            } else if (!MessageDialogs.askQuestion("sgRebaseContinueWithDirtyWorkingTreeAndIndex", RebaseStrings.getRebaseTitle(), "Do you want the working tree changes to be applied, too?",
                    "Rebase Continue will store both, staged changes and the working tree changes, in the new commit!\n\nIf the staged changes should go to a seperate commit, first commit them, and then invoke Continue again.",
                    "Continue", true, context)) {
                throw new Cancellation();
            }
        }
        // Conflicts are checked after the dirty-tree questions, so a user who just confirmed can
        // still get the conflict warning instead of a continue.
        EdtTask conflictWarning = ContinueRebaseAction.conflictWarning(this.repository);
        if (conflictWarning != null) {
            return conflictWarning;
        }
        return createContinuePrompt(this.splitCommitId);
    }

    @Nullable
    protected EdtTask createContinuePrompt(@Nullable Sha1Digest splitCommit) {
        if (splitCommit != null) {
            return context -> {
                String message = "When modifying or splitting a commit, you first need to commit all local changes before being able to continue the rebase.";
                if (this.commitManager != null) {
                    this.commitManager.commitWithMessage(this.repository, "When modifying or splitting a commit, you first need to commit all local changes before being able to continue the rebase.",
                            context);
                } else {
                    MessageDialog2.info("sgRebaseContinueCommitLocalChangesBeforeContinuing", RebaseStrings.getRebaseTitle(), "First commit your local changes before continuing.",
                            "When modifying or splitting a commit, you first need to commit all local changes before being able to continue the rebase.", false, context).show(OptionHandler.NO_OP);
                }
            };
        }
        return context -> OptionDialog.show("sgRebaseContinueConfirm", RebaseStrings.getRebaseTitle(), "Do you want to continue the rebase?", RebaseStrings.getContinueDescription(), "Continue Rebase", this.resultHandler.getPreferenceStore(),
                "rebase.continue", context, () -> continueRebase(context));
    }

    /**
     * The handler itself is the ConfigTask, so run executes later inside the command context.
     */
    public final void register() {
        this.rebaseRunner.getCommandContext().submit(this);
    }

    /**
     * Builds the action with stepMode as its multiPatch flag, resultHandler as the executor
     * provider, and the preserveDirty preference as it stands at this moment.
     */
    protected final void continueRebase(ShellScope context) {
        boolean preserveDirty = this.resultHandler.getPreferences().getBoolean("rebase.preserveDirty", false);
        this.rebaseRunner.getCommandContext().execute(new ContinueRebaseAction(this.repository, this.stepMode, this.rebaseRunner.getOperationHost(), this.resultHandler, this.resultHandler.getChangeCallback(), preserveDirty, context),
                createRebaseTaskDescriptor());
    }

    /**
     * This descriptor is shared with SkipCommitCallback and attaches conflict output patterns
     * keyed "git.rebase".
     */
    final OperationName createRebaseTaskDescriptor() {
        return new OperationName(RebaseStrings.getRebaseTitle()).setContext(OutputPatterns.forConflicts("git.rebase", this.resultHandler.getPreferenceStore()));
    }

}
