/*
 * Runs blame for a commit in the background and, when a window results, opens it on the UI thread
 * and selects the requested line.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectActionTask extends ContextOperation {
   private final TaskContext commit;
   private final Integer lineNumber;
   private final Sha1Digest commitId;
   private final BlameHost context;

   public BisectActionTask(@NotNull TaskContext commit, @Nullable Integer lineNumber, @Nullable Sha1Digest commitId, @NotNull BlameHost context, @NotNull EdtExecutor executor) {
      super(executor);
      this.commit = commit;
      this.lineNumber = lineNumber;
      this.commitId = commitId;
      this.context = context;
   }

   @Nullable
   @Override
   protected EdtTask runWithMonitor(@NotNull ProgressSink progress, @NotNull Flag cancelFlag, @NotNull ShellScope scope) throws CancelledException4, GitException {
      final AnnotateWindow window;
      try {
         window = BlameGenerator.blame(this.commit, this.commitId, this.context, progress, cancelFlag, scope);
      } catch (CancelledIOException e) {
         throw new CancelledException4(e);
      }
      // A null window means there is nothing to show, so no UI step is queued; a null line number
      // leaves the selection as it is.
      return window == null ? null : new EdtTask() {
         @Override
         public void runInEdt(ShellScope shellScope) {
            window.openWindow(true);
            if (lineNumber != null) {
               window.selectLine(lineNumber);
            }
         }
      };
   }
}
