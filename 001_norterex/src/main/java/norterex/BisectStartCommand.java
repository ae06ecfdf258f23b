package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts a bisect session; with markHeadBad the checked-out commit is marked bad right away.
 */
final class BisectStartCommand extends SingleRepositoryOperation {
   private final boolean markHeadBad;

   BisectStartCommand(@NotNull RepoPaths repository, boolean markHeadBad) {
      super(repository);
      this.markHeadBad = markHeadBad;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink monitor, @NotNull Flag cancel) throws GitException {
      final BisectCommand bisect = client.createBisectCommand();
      bisect.start(output.getMonitor());
      // Without a commit id git marks the checked-out commit.
      if (this.markHeadBad) {
         bisect.mark(false, null, output.getMonitor());
      }
      listener.notifyChanged(context, ChangeType.BISECT, false);
      return null;
   }
}
