/*
 * Repository operation registered by ScheduleTask. When run, it passes the remote reference
 * captured at creation to the parent task's listener through updateRemote and returns no follow-up
 * task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NotifyTask extends SingleRepositoryOperation {
   final RefName item;
   final ScheduleTask parentTask;

   NotifyTask(ScheduleTask parentTask, RepoPaths paths, RefName item) {
      super(paths);
      this.item = item;
      this.parentTask = parentTask;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progressSink, @NotNull Flag flag) throws GitException {
      this.parentTask.listener.updateRemote(this.item);
      return null;
   }
}
