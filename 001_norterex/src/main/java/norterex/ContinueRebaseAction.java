package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ContinueRebaseAction extends AbstractRebaseAction {
    private final boolean multiPatch;
    private final ChangeCallback finishCallback;
    private final boolean preserveDirty;
    private final ShellScope dialogContext;

    /**
     * Returns null when there are no conflicts, so callers fall through to their normal prompt;
     * otherwise it returns a task that shows the warning later.
     */
    @Nullable
    public static EdtTask conflictWarning(RepositoryInfo repository) {
        if (!repository.hasConflicts()) {
            return null;
        }
        return mc -> MessageDialogs.showWarningLater("sgRebaseContinueConflicts", RebaseStrings.getRebaseTitle(), "Can't continue rebase with conflicts.",
                "Please resolve all conflicts before continuing the rebase.", false, mc);
    }

    public ContinueRebaseAction(RepoPaths context, boolean multiPatch, OperationHost firstOption, ExecutorProvider secondOption, @NotNull ChangeCallback finishCallback, boolean preserveDirty,
            ShellScope dialogContext) {
        super(context, firstOption, secondOption);
        this.multiPatch = multiPatch;
        this.finishCallback = finishCallback;
        this.preserveDirty = preserveDirty;
        this.dialogContext = dialogContext;
    }

    @Override
    protected boolean executeRebase(TaskContext repository, RepositoryClient repositoryClient, CommandOutputSink outputHandler, ProgressSink progressMonitor) throws GitException {
        OperationsLog.debug("Rebase continue " + repository);
        OutputListener listener = outputHandler.getMonitor();
        WorkTreeCommand pullCmd = repositoryClient.createWorkTreeCommand();
        // The whole staging block runs only when the tree is not clean under DirtyScope.DIRTY,
        // with preserveDirty passed to that check.
        if (!pullCmd.isCleanWorkingTree(this.preserveDirty, DirtyScope.DIRTY)) {
            // Unmerged paths mean conflicts are still open, so the continue aborts before anything
            // is staged.
            if (pullCmd.hasUnmergedPaths()) {
                throw new GitException("Can't continue rebase with conflicts.", "Please resolve all conflicts before continuing the rebase.");
            }
            // Wait for an answer from a blocking dialog.
            boolean preserveUntracked = true;
            Collection<?> candidates = repositoryClient.createLsFilesCommand().listUntracked();
            // The question is asked only when untracked files exist; with none, preserveUntracked
            // stays true.
            if (candidates.size() > 0) {
                int result = BlockingLoader.getState(
                        () -> new AffirmationDialog("sgRebaseContinuePreserveUntrackedFiles", RebaseStrings.getRebaseTitle(), "Do you want to preserve untracked files in your working tree?",
                                "Your working tree contains untracked files. You may either choose to preserve them in the working tree or include them for the rebased commit.", "Preserve",
                                "Commit", true, false, this.dialogContext));
                // A result of 8 sets preserveUntracked to true and 4 sets it to false. Any other
                // result throws Cancellation before anything is staged.
                if (result == 8) {
                    preserveUntracked = true;
                } else if (result == 4) {
                    preserveUntracked = false;
                } else {
                    throw new Cancellation();
                }
            }
            // preserveUntracked is passed through unchanged to the add command.
            repositoryClient.createAddCommand().addTracked(listener, preserveUntracked);
            Repository6 repo = repositoryClient.openRepository();
            Sha1Digest rebaseMerge = RebaseHelper.readRebaseMergeHead(repo);
            Sha1Digest head = repo.getHeadCommit();
            // A commit is made only when a rebase merge head was recorded, it differs from HEAD,
            // and the repository is in interactive rebase state; otherwise the staged changes are
            // left for continueRebase.
            if (rebaseMerge != null && !Objects.equals(rebaseMerge, head)) {
                if (repo.getRepositoryState() == OperationInProgress.REBASING_INTERACTIVE) {
                    String message = RebaseHelper.readRebaseMessage(repo);
                    repositoryClient.createCommitCommand().commitChanges(message, false, false, false, false, false, null, listener, ProgressSink.NONE);
                }
            }
        }
        boolean multiPatchActive;
        if (this.multiPatch) {
            List<?> patches = (List<?>) NullableValue.map(HeadReader.load(repositoryClient.openRepository().getHandle()), reader -> (reader).getTodoList());
            multiPatchActive = patches != null && patches.size() >= 2;
        } else {
            multiPatchActive = false;
        }
        RebaseCommand statusCmd = repositoryClient.createRebaseCommand();
        String message = getRebaseMessage(repositoryClient.openRepository());
        // The extra commit happens only when the stopped commit's message contains comment lines
        // and the tree is not clean over DirtyScope.ALL.
        if (message != null) {
            if (!repositoryClient.createWorkTreeCommand().isCleanWorkingTree(true, DirtyScope.ALL)) {
                statusCmd.commit(message, listener);
            }
        }
        statusCmd.continueRebase(listener, multiPatchActive);
        RepoPaths con = repositoryClient.getRepository();
        // Reached only if continueRebase did not throw. Returning true makes RebaseExecution apply
        // its finishing steps.
        this.finishCallback.onComplete(con);
        return true;
    }

    @Nullable
    private static String getRebaseMessage(Repository6 repository) throws GitException {
        String commentChar = repository.getConfig().getValue("core", null, "commentChar");
        if (commentChar == null) {
            commentChar = "#";
        }
        HeadReader headReader = HeadReader.load(repository.getHandle());
        if (headReader == null) {
            return null;
        }
        Sha1Digest rebaseHead = headReader.getStoppedCommit();
        if (rebaseHead == null) {
            return null;
        }
        Commit2 commit = repository.getCommit(rebaseHead);
        String message = commit.getMessage();
        boolean containsComment = false;
        String[] lines = message.split("\n");
        int length = lines.length;
        int i = 0;
        // Linear scan over the lines that stops at the first commented line.
        while (true) {
            if (i < length) {
                if (lines[i].startsWith(commentChar)) {
                    containsComment = true;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        if (containsComment) {
            return message;
        }
        return null;
    }

}
