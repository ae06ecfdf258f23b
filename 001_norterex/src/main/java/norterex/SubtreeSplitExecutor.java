/*
 * Runs git subtree split through the client for the job's subtree path, using the job's fixed
 * branch or else the dialog's selected branch, together with the dialog's prefix and rejoin
 * choices.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeSplitExecutor extends SingleRepositoryOperation {

  final SubtreeSplitJob job;

  SubtreeSplitExecutor(SubtreeSplitJob job, RepoPaths it) {
    super(it);
    this.job = job;
  }

  @Override
  protected @Nullable EdtTask runOnRepository(@NotNull TaskContext ctx, @NotNull RepositoryClient client,
      @NotNull CommandOutputSink sink, @NotNull RepositoryChangeListener notifier, @NotNull ProgressSink progress,
      @NotNull Flag cancelation)
      throws GitException {
    // The dialog's selection exists whenever the job has no fixed branch, because runSplit then
    // shows the combo.
    CommitRef3 ref = job.branch != null ? job.branch : Assertions.assertNotNull(job.dialog.getSelectedBranch());
    boolean rejoin = job.dialog.isRejoin();
    String prefix = job.dialog.getPrefix();

    client.createSubtreeCommand().splitSubtree(job.subtree, ref, prefix, rejoin, sink.getMonitor());

    return null;
  }
}
