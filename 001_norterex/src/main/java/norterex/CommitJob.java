/*
 * Commits the working tree of one repository as a background operation and returns a task for the
 * UI thread. The steps are: optional staging, the commit, recording the sign-off choice, then
 * reading the new head. The returned task applies the message template's effect and reports the
 * new commit id to the callback. The base class receives a set holding only this one repository
 * path. The change listener is notified after the commit attempt, whether the commit returned
 * normally or threw.
 */
package norterex;

import java.util.Collections;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitJob
extends MultiRepositoryOperation {
    private final CommitMessageTemplate options;
    /**
     * 0 commits without staging first, any other value stages first, and 2 selects the alternative
     * staging variant; CommitRunner passes only 0 or 1.
     */
    private final int stageMode;
    private final boolean amend;
    private final boolean enforceSimple;
    private final boolean signOff;
    private final boolean noVerify;
    /**
     * Receives the digest of the new head, and only when the commit call returned normally.
     */
    private final Consumer onCommitted;

    public CommitJob(@NotNull RepoPaths repoPaths, @NotNull CommitMessageTemplate options, int stageMode, boolean amend, boolean enforceSimple, boolean signOff, boolean noVerify, @NotNull Consumer onCommitted) {
        super(Collections.singleton(repoPaths), false);
        this.options = options;
        this.stageMode = stageMode;
        this.amend = amend;
        this.enforceSimple = enforceSimple;
        this.signOff = signOff;
        this.noVerify = noVerify;
        this.onCommitted = onCommitted;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient repositoryClient, @NotNull CommandOutputSink commandOutput2, @NotNull RepositoryChangeListener changeListener6, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
        OperationsLog.debug(("Commit " + taskContext) + " (" + "amend=" + this.amend + ";enforceSimple=" + this.enforceSimple + ";" + "signOff=" + this.signOff + ";" + "noVerify=" + this.noVerify + ")");
        OutputListener outputListener = commandOutput2.getMonitor();
        // a non-zero stage mode stages first; mode 2 selects the alternative staging variant
        if (this.stageMode != 0) {
            repositoryClient.createStageOperation().addFiles(this.stageMode == 2, outputListener);
        }
        try {
            CommitSupport.createInitialCommit(commandOutput2, repositoryClient);
            // The identity read from the repository handle is passed to the commit command as its
            // ref argument.
            PersonIdent2 ref = CommitSupport.getSplitCommit(repositoryClient.openRepository().getHandle());
            repositoryClient.createCommitCommand().commitChanges(this.options.getMessage(), this.amend, this.enforceSimple, true, this.signOff, this.noVerify, ref, outputListener, SubProgress.subRangeStarted(progress, 1L, 2L));
            MultiRepositoryCommitOperation.setSignOff(repositoryClient.openRepository().getHandle(), this.signOff);
            // Read after the commit, so this is the id of the commit just made, amended or not.
            Sha1Digest sha1Digest = repositoryClient.openRepository().getHandle().getHeadId();
            // The digest is captured now, while the repository client is open, because the
            // combined task runs later with only a shell.
            EdtTask edtTask2 = EdtTask.combine(this.options.createApplier(repositoryClient), shell -> this.onCommitted.accept(sha1Digest));
            return edtTask2;
        }
        finally {
            // Placed in finally so the change notification also happens when the initial-commit
            // step or the commit itself throws.
            changeListener6.notifyChanged(taskContext, ChangeType.INFINITY, false);
        }
    }
}
