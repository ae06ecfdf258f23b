/*
 * Repository operation holding the merge target and the fast-forward, create-commit and squash
 * flags, which MergeOperation reads when it runs. runOnRepository logs the request, applies the
 * optional hook, and runs the merge step through SubmodulesUpdater with updating on. It then
 * applies the commit message template to the opened repository and reports a change, returning no
 * UI task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeRefOperation extends SingleRepositoryOperation {
   final NamedRef2 target;
   final boolean fastForward;
   final boolean createCommit;
   final boolean squash;
   private final OperationHost treeOptions;
   private final ExecutorProvider commitOptions;
   private final EnvironmentAction rebaseHook;

   public MergeRefOperation(RepoPaths repoPaths, NamedRef2 target, boolean fastForward, boolean createCommit, boolean squash, OperationHost treeOptions, ExecutorProvider commitOptions, @Nullable EnvironmentAction rebaseHook) {
      super(repoPaths);
      this.target = target;
      this.fastForward = fastForward;
      this.createCommit = createCommit;
      this.squash = squash;
      this.treeOptions = treeOptions;
      this.commitOptions = commitOptions;
      this.rebaseHook = rebaseHook;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancelFlag) throws GitException {
      LOG.info("Merge " + taskContext + " (fastForward=" + this.fastForward + ", commit=" + this.createCommit + ", squash=" + this.squash + ")");
      // With a hook set, it is applied under the name "rebase" before the merge step; without one,
      // this step is skipped.
      if (this.rebaseHook != null) {
         this.rebaseHook.apply("rebase", client);
      }

      SubmodulesUpdater.runUpdate(new MergeOperation(this), OnOffAlways.on, client, this.treeOptions, this.commitOptions, output, changeListener, progress, cancelFlag);
      // Runs after the merge step has returned, so the template is applied to the repository in
      // its merged state.
      CommitMessageTemplate.applyTo(client.openRepository());
      changeListener.notifyChanged(taskContext, ChangeType.INFINITY, false);
      // Null means no EdtTask follows this operation.
      return null;
   }
}
