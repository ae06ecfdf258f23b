/*
 * Used as the affirm action of the merge-reset dialog: resetCache runs a ResetHardJob on the
 * scoped repository through the owner's command context, named "Abort Merge".
 */
package norterex;

class AbortMergeAction extends OptionHandler2 {
   final ScopedRepo node;
   final WorkTreeMergeAction owner;

   AbortMergeAction(WorkTreeMergeAction owner, ScopedRepo node) {
      this.owner = owner;
      this.node = node;
   }

   @Override
   protected void resetCache() {
      this.owner.context.getCommandContext().run(new ResetHardJob(this.node, null), new OperationName("Abort Merge"));
   }
}
