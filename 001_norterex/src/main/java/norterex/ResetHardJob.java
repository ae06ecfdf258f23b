package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resets the working tree and the index hard to the target, or to HEAD without one; all local
 * changes and any operation in progress are dropped.
 */
class ResetHardJob extends SingleRepositoryOperation {
   private static final NamedRef2 HEAD = new NamedRef2() {
      @NotNull
      @Override
      public String getName() {
         return "HEAD";
      }

      @NotNull
      @Override
      public String getShortName() {
         return "HEAD";
      }
   };

   @Nullable
   private final NamedRef2 target;

   ResetHardJob(@NotNull RepoPaths repository, @Nullable NamedRef2 target) {
      super(repository);
      this.target = target;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancel) throws GitException {
      client.createResetCommand().checkoutFiles(false, output.getMonitor(), this.target != null ? this.target : HEAD, GitResetMode.HARD, progress);
      changeListener.notifyChanged(context, ChangeType.REPOSITORY_STATE, false);
      return null;
   }
}
