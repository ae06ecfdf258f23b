package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Confirm handler of the finish dialog: queues either the pull request step or the local merge
 * step with the choices made in the dialog.
 */
class FinishDialogHandler extends OptionHandler2 {
   final FinishEdtAction action;
   final FinishFeatureDialog dialog;

   FinishDialogHandler(@NotNull FinishEdtAction action, @NotNull FinishFeatureDialog dialog, @NotNull ShellScope scope) {
      this.action = action;
      this.dialog = dialog;
   }

   @Override
   protected void resetCache() {
      FinishConsumer consumer = this.action.parent.consumer;
      final SingleRepositoryOperation operation;
      if (this.dialog.isPullRequested()) {
         // The merge, push and delete choices of the dialog are not passed on this path.
         operation = new FinishDelegate(this, consumer.repository);
      } else {
         // Without a merge commit the message is null, so finishFeature fast-forwards main.
         String message = this.dialog.isMerged() ? this.dialog.getMergeMessage() : null;
         // The argument order must match FinishMergeStep: main branch, feature branch, tracked
         // branch, then remote.
         operation = new FinishMergeStep(this, consumer.repository, consumer.relation, this.action.branch, consumer.featureBranch, consumer.trackedBranch, this.action.parent.remote, message, this.dialog.isPushed(), this.dialog.isDeleteBranch(), this.action.holder);
      }

      // Queued on the workspace; resetCache returns without waiting for the step.
      consumer.context.getWorkspace().registerCommand(operation, new OperationName("Finish Feature"));
   }
}
