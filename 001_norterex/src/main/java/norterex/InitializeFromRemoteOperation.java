/*
 * Repository operation that hands the owning callback's remote to that callback's state when it
 * runs on the target repository. It uses none of the client, output or progress arguments and
 * returns no follow-up task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class InitializeFromRemoteOperation extends SingleRepositoryOperation {
   final InitializeFromRemoteCallback owner;

   InitializeFromRemoteOperation(InitializeFromRemoteCallback parentTask, RepoPaths target) {
      super(target);
      this.owner = parentTask;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient environment, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressSink, @NotNull Flag cancellationFlag) throws GitException {
      this.owner.state.updateRemote(this.owner.remote);
      return null;
   }
}
