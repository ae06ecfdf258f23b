/*
 * Rebase action that starts the sequence at baseCommit, performs the reset and two commits in
 * prepare, records the resulting HEAD and then continues the rebase.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rebase step that moves HEAD to its parent, unstages the given files and commits the rest under the
 * first label, then stages the files again and commits them under the second label.
 */
public final class SquashStep extends AbstractInteractiveRebaseAction {
    @NotNull
    private final List commits;
    @Nullable
    private final PersonIdent2 firstAuthor;
    @NotNull
    private final String firstLabel;
    @Nullable
    private final PersonIdent2 secondAuthor;
    @NotNull
    private final String secondLabel;
    @NotNull
    private final Sha1Digest baseCommit;
    /**
     * Null until prepare has made the second commit; while null, createQuery defers to the
     * superclass.
     */
    @Nullable
    private Sha1Digest squashedCommit;

    public SquashStep(@NotNull RepositoryInfo repository, @NotNull Sha1Digest baseCommit, @NotNull List commits, @Nullable PersonIdent2 firstAuthor, @NotNull String firstLabel, @Nullable PersonIdent2 secondAuthor, @NotNull String secondLabel) {
        super(repository, baseCommit, null, null, false, false);
        this.baseCommit = baseCommit;
        this.commits = commits;
        this.firstAuthor = firstAuthor;
        this.firstLabel = firstLabel;
        this.secondAuthor = secondAuthor;
        this.secondLabel = secondLabel;
    }

    @Override
    @NotNull
    protected RebaseSequenceEditor createOperation(@NotNull CommandOutputSink commandOutput, @NotNull RepositoryClient client) throws GitStateException {
        // The sequence begins at baseCommit, the same base given to the superclass constructor.
        return RebaseSequenceEditor.createFromCommit(this.baseCommit, false, client, commandOutput);
    }

    @Override
    @Nullable
    public HostingQuery createQuery(@NotNull RefNameSet refNames) {
        return this.squashedCommit != null ? new CommitQuery(this.squashedCommit, refNames) : super.createQuery(refNames);
    }

    @Override
    protected void prepare(@NotNull RepositoryClient client, @NotNull CommandOutputSink commandOutput) throws GitException {
        OutputListener output = commandOutput.getMonitor();
        ProgressSink commandLogger = ProgressSink.NONE;
        ResetCommand showCommand = client.createResetCommand();
        // Order matters: the reset and unstaging must come before the first commit, and restaging
        // before the second, so the listed entries land only in the second commit.
        showCommand.resetToParent(output);
        showCommand.resetToHead(this.commits, output, commandLogger);
        CommitCommand fetchCommand = client.createCommitCommand();
        fetchCommand.commitChanges(this.firstLabel, false, false, true, false, false, this.firstAuthor, output, commandLogger);
        StageOperation pushCommand = client.createStageOperation();
        pushCommand.stageFiles(this.commits, true, true, output, commandLogger);
        fetchCommand.commitChanges(this.secondLabel, false, false, true, false, false, this.secondAuthor, output, commandLogger);
        // Read right after the second commit and before continuing the rebase, so it names the
        // commit this step created.
        this.squashedCommit = client.openRepository().getRequiredHead();
        RebaseCommand statusCommand = client.createRebaseCommand();
        statusCommand.continueRebase(output, false);
    }
}
