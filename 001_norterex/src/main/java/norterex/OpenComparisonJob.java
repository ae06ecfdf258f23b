package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands the entry to the action's change handler, which opens its comparison, on the UI thread.
 */
final class OpenComparisonJob implements Job {
   final ShowChangesAction4 owner;
   final DetailedEntry entry;

   OpenComparisonJob(ShowChangesAction4 owner, DetailedEntry entry) {
      this.owner = owner;
      this.entry = entry;
   }

   @Override
   @Nullable
   public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
      // Target and selection are built in the background part. Only the handler call is deferred
      // to the UI thread.
      final TaskContext target = this.entry.getTarget();
      // Only the ref name is given. The other parts of the selection stay null.
      final CommitSelection4 selection = CommitSelection4.create(null, null, target.getRefName(), null);
      return scope -> this.owner.optionalHelper.handle(target, selection, this.owner.taskRunner, this.owner.executor);
   }
}
