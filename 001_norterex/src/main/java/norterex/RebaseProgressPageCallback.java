/*
 * Handler the rebase progress page opens with: resetCache has the owning page create a rebase step
 * for the workspace, then submits it under the rebase title with conflict output patterns keyed by
 * git.rebase.
 */
package norterex;

class RebaseProgressPageCallback extends OptionHandler2 {
   final RebaseProgressPage owner;
   final RepositoryInfo workspace;
   final ActionContext3 context;
   final ActionOptions options;

   RebaseProgressPageCallback(RebaseProgressPage owner, RepositoryInfo workspace, ActionContext3 context, ActionOptions options) {
      super();
      this.owner = owner;
      this.workspace = workspace;
      this.context = context;
      this.options = options;
   }

   @Override
   protected void resetCache() {
      AbstractRebaseAction action = this.owner.createRebaseProcess(this.workspace, this.context, this.options);
      OperationName data = new OperationName(RebaseStrings.getRebaseTitle());
      data.setContext(OutputPatterns.forConflicts("git.rebase", this.options.getRebaseConfirmationStore()));
      // Only an abort step has its success message cleared; any other step keeps the default.
      if (action instanceof RebaseAbortAction) {
         data.setSuccessMessage(null);
      }

      this.context.getCommandContext().submit(action, data);
   }
}
