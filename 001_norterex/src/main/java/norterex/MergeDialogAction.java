/*
 * Handler passed to MergeDialog.show. resetCache reads the dialog's selected ref and its
 * result-ready, create-commit and squash values. It passes them, together with the repository and
 * the conflict output patterns for "merge", to the owner's MergeActions.runMerge.
 */
package norterex;

class MergeDialogAction extends OptionHandler2 {
   final MergeDialog dialog;
   final ScopedRepo node;
   final WorkTreeMergeAction owner;

   MergeDialogAction(WorkTreeMergeAction owner, MergeDialog dialog, ScopedRepo node) {
      this.owner = owner;
      this.dialog = dialog;
      this.node = node;
   }

   @Override
   protected void resetCache() {
      WorkTreeMergeAction action = this.owner;
      action.mergeRunner.runMerge(this.dialog.getSelectedRef(), this.dialog.isResultReady(), this.dialog.isCreateCommit(), this.dialog.isSquashMode(), this.node, OutputPatterns.forConflicts("merge", action.options.getOutputOptions()));
   }
}
