/*
 * The affirm action of the bisect result dialog: it queues a command that leaves bisect, passing
 * the resolved commit's id to the reset command. The repository info and commit are fixed at
 * construction.
 */
package norterex;

class BisectFinishedAction extends OptionHandler2 {
   final ActionContext3 context;
   final RepositoryInfo repoState;
   final Commit2 finalCommit;

   BisectFinishedAction(BisectMarkTask task, ActionContext3 context, RepositoryInfo repoState, Commit2 finalCommit) {
      this.context = context;
      this.repoState = repoState;
      this.finalCommit = finalCommit;
   }

   @Override
   protected void resetCache() {
      this.context
         .getCommandContext()
         .registerCommand(new BisectResetCommand(this.repoState, this.finalCommit.getId()), new OperationName("Leave Bisect"));
   }

   @Override
   protected void getValueSynchronized() {
      super.getValueSynchronized();
   }
}
