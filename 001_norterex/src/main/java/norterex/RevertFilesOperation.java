/*
 * Reverts only selected files of one commit: it builds an auxiliary commit restricted to those
 * files, reverts that commit, then refreshes the repository and replaces the merge message with
 * one built from the original commit. The change listener is notified in all cases, also when an
 * exception leaves the method.
 */
package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevertFilesOperation extends SingleRepositoryOperation {
    private final Sha1Digest commit;
    private final Set files;
    private final ChangeCallback repoRefresher;

    public RevertFilesOperation(
      @NotNull RepoPaths repoPaths,
      @NotNull Sha1Digest commit,
      @NotNull List list,
      @NotNull ChangeCallback repoRefresher) {
        super(repoPaths);

        // The file list must not be empty; LinkedHashSet drops duplicates while keeping the given
        // order.
        Assertions.assertTrue(list.size() > 0);
        this.commit = commit;
        this.files = new LinkedHashSet(list);
        this.repoRefresher = repoRefresher;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(
      @NotNull TaskContext taskContext,
      @NotNull RepositoryClient client,
      @NotNull CommandOutputSink output,
      @NotNull RepositoryChangeListener listener,
      @NotNull ProgressSink progress,
      @NotNull Flag flag
    ) throws GitException {
        LOG.debug("Reverting " + taskContext + " (commit=" + commit + ";files=" + files + ")");
        final Repository6 repo = client.openRepository();
        final RepoPaths paths = client.getRepository();
        try {
            final Sha1Digest auxiliary = CherryPickFilesTask.createAuxiliaryCommit(commit, files, repo.getHandle(), "revert");
            final Commit2 commitData = repo.getCommit(commit);
            try {
                client.createRevertCommand().revertCommits(Collections.singletonList(auxiliary), false, output.getMonitor());
                repoRefresher.onComplete(paths);
                // The message uses the original commit's ID and text, not the auxiliary commit's.
                RevertOperation.setRevertMessage(commit, commitData, repo);
                CommitMessageTemplate.applyTo(repo);
            } catch (DetailedException ex) {
                // A DetailedException is logged and swallowed, so the operation returns normally
                // without running the later message steps.
                LOG.error(ex.getMessage());
                return null;
            }
        } finally {
            listener.notifyChanged(taskContext, ChangeType.INFINITY, false);
        }
        return null;
    }

}
