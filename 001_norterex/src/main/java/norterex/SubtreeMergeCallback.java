/*
 * Performs a confirmed subtree merge on a single repository. It merges the ref stored in its
 * SubtreeMergeTask as a subtree, reports through the output monitor, and returns no follow-up
 * EdtTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeMergeCallback extends SingleRepositoryOperation {
   final SubtreeMergeTask task;

   SubtreeMergeCallback(SubtreeMergeTask mergeTask, RepoPaths paths) {
      super(paths);
      this.task = mergeTask;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag finished) throws GitException {
      MergeCommand cmd = client.createMergeCommand();
      cmd.mergeSubtree(this.task.subtreeRef, output.getMonitor());
      return null;
   }
}
