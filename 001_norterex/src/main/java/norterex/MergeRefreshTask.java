package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Background check of the merge dialog: computes whether the selected commit needs to be merged at
 * all, and moves the dialog on to its second step when it does.
 */
final class MergeRefreshTask implements Job {
   final MergeDialog dialog;
   final RefNodeInfo selection;
   final String title;

   MergeRefreshTask(MergeDialog dialog, RefNodeInfo selection, String title) {
      this.dialog = dialog;
      this.selection = selection;
      this.title = title;
   }

   @Override
   @Nullable
   public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
      progress.setText(this.title);
      final NullablePair<MergeKind, String> result;
      try {
         result = MergeHelper.computeMergeResult(Assertions.requireNotNull(this.selection.getCommitId()), this.dialog.node,
               this.dialog.dialogHost.getEnvironmentFactory(), flag);
      } catch (final GitException ex) {
         return scope -> ExceptionReporter.report(ex, false, scope);
      }

      // Nothing to merge, so the dialog stays at its first step.
      if (result.first == MergeKind.noop) {
         return MergeActions.noopMergeAction();
      }

      return scope -> {
         this.dialog.resultReady = true;
         this.dialog.close(2);
      };
   }
}
