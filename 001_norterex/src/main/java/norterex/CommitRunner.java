/*
 * Chooses which commit path to take while a repository client is open, and returns a UI task that
 * starts it. During a merge everything is committed, amending is refused, and an empty working
 * tree only warns unless empty commits are allowed. A plain commit runs the selected-files path,
 * while an amend is checked first and then confirmed. The try block closes the client when run
 * returns, before any returned task runs. The tasks therefore use only fields and values captured
 * here, and start new repository jobs through the owner.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

class CommitRunner
implements ConfigTask {
    final RepositoryInfo repository;
    final boolean amend;
    /**
     * An empty collection means every change is committed through CommitJob.
     */
    final Collection selectedFiles;
    /**
     * Lets an empty commit proceed, though never for an amend.
     */
    final boolean allowEmpty;
    final CommitMessageTemplate options;
    final boolean signOff;
    final boolean noVerify;
    final Consumer onCommitted;
    final boolean enforceSimple;
    final CommitSupport owner;

    CommitRunner(CommitSupport owner, RepositoryInfo repository, boolean amend, Collection selectedFiles, boolean allowEmpty, CommitMessageTemplate options, boolean signOff, boolean noVerify, Consumer onCommitted, boolean enforceSimple) {
        this.owner = owner;
        this.repository = repository;
        this.amend = amend;
        this.selectedFiles = selectedFiles;
        this.allowEmpty = allowEmpty;
        this.options = options;
        this.signOff = signOff;
        this.noVerify = noVerify;
        this.onCommitted = onCommitted;
        this.enforceSimple = enforceSimple;
    }

    @Override
    public EdtTask run(@NotNull RepositoryClientFactory environmentFactory, @NotNull ProgressSink progress, @NotNull Flag flag, @NotNull ShellScope scope) throws GitException {
        EdtTask task;
        try (RepositoryClient repositoryClient = environmentFactory.createClientEnvironment(this.repository);){
            Repository6 gitRepository = repositoryClient.openRepository();
            // During a merge the whole index is committed, because a merge commit cannot be
            // partial; chosen files bring the tracked changes in (see commitAll).
            boolean merging = gitRepository.getRepositoryState() == OperationInProgress.MERGING;
            if (merging) {
                if (this.amend) {
                    // Thrown while the client is open, so the caller sees the failure instead of a
                    // task.
                    throw new GitException("Amending while merging is not allowed.");
                }
                task = shell -> this.commitAll();
                return task;
            }
            if (this.selectedFiles.isEmpty()) {
                // A null head means the repository has no commit yet.
                Sha1Digest sha1Digest = gitRepository.getHeadCommit();
                // Nothing to commit: with a head, the work tree has no dirty changes; without a
                // head, no unmerged paths are listed.
                boolean treatAsEmpty = sha1Digest != null && repositoryClient.createWorkTreeCommand().hasNoChanges(DirtyScope.DIRTY);
                treatAsEmpty = treatAsEmpty || sha1Digest == null && repositoryClient.createLsFilesCommand().listUnmerged(false).isEmpty();
                // Example: with nothing to commit, allowEmpty=true and amend=false continue to a
                // commit, while allowEmpty=false or amend=true only warn.
                if (treatAsEmpty && (!this.allowEmpty || this.amend)) {
                    task = shell -> CommitSupport.warnNothingToCommit(shell);
                    return task;
                }
            }
            if (!this.amend) {
                task = shell -> this.commitSelected();
                return task;
            }
            CommitAmendState commitAmendState = new CommitAmendState();
            // Checks against the owner's branch context and settings; a non-null reason from
            // getDisabledReason blocks the amend with a warning dialog.
            commitAmendState.checkAmendable(repositoryClient, this.owner.branchContext, this.owner.settings, flag);
            final String message = commitAmendState.getDisabledReason();
            if (message != null) {
                task = shell -> MessageDialog2.warn("sgCommitCantAmend", "Commit", "Can't amend commit.", message, false, shell).show(OptionHandler.NO_OP);
                return task;
            }
            // The selected-files commit is only passed to confirmAmend, which decides whether to
            // start it.
            task = shell -> commitAmendState.confirmAmend("Commit", shell, () -> this.commitSelected());
            return task;
        }
    }

    /**
     * Must run on the SWT thread. An empty selection falls back to committing everything, while
     * chosen files each become a ChangedEvent for a CommitFilesJob run by the owner's repository.
     */
    private void commitSelected() {
        DisplayManager.checkSwtThread();
        if (this.selectedFiles.isEmpty()) {
            this.commitAll();
            return;
        }
        Collection collection = this.selectedFiles;
        RepositoryInfo repo = this.repository;
        Collection collection2 = CollectionUtils.transformInto(collection, (Function<FsPath, TaskContext>) file -> new ChangedEvent(repo, file), new ArrayList());
        this.owner.repository.run(new CommitFilesJob(collection2, this.options, this.amend, this.signOff, this.noVerify, this.onCommitted), new OperationName("Commit"));
    }

    /**
     * Stage mode 0 means the job commits without staging anything first; with files chosen (Commit
     * All during a merge) mode 1 stages the tracked changes first.
     */
    private void commitAll() {
        this.owner.repository.run(new CommitJob(this.repository, this.options, this.selectedFiles.isEmpty() ? 0 : 1, this.amend, this.enforceSimple, this.signOff, this.noVerify, this.onCommitted), new OperationName("Commit"));
    }
}
