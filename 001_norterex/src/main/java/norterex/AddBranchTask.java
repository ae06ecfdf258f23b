/*
 * Handler run after the add-branch dialog. It turns the dialog's result and checkout choice into
 * an AddBranchOperation and registers it with the command context under the name "Add Branch".
 */
package norterex;

class AddBranchTask extends OptionHandler2 {
   final AddBranchDialog dialog;
   final ActionOptions context;
   final CommandContext executor;
   final RepositoryInfo repo;
   final NamedRef2 startPoint;
   final GlobalStashSettingsProvider progressListener;
   final OperationHost callbacks;
   final ShellScope parentWindow;

   AddBranchTask(AddBranchDialog dialog, ActionOptions context, CommandContext executor, RepositoryInfo repo, NamedRef2 startPoint, GlobalStashSettingsProvider progressListener, OperationHost callbacks, ShellScope parentWindow) {
      this.dialog = dialog;
      this.context = context;
      this.executor = executor;
      this.repo = repo;
      this.startPoint = startPoint;
      this.progressListener = progressListener;
      this.callbacks = callbacks;
      this.parentWindow = parentWindow;
   }

   /**
    * confirmOverwrite is true only for a checkout while the repository has local changes: checkout
    * with changes gives true, and Add alone always gives false. The ActionOptions is also passed
    * as the ExecutorProvider.
    */
   @Override
   protected void resetCache() {
      BranchAddResult result = this.dialog.getResult();
      boolean checkout = this.dialog.isCheckout();
      boolean confirmOverwrite = checkout && this.context.getGitSettings().hasLocalChanges();
      this.executor.registerCommand(new AddBranchOperation(this.repo, result, this.startPoint, checkout, confirmOverwrite, this.progressListener, this.callbacks, this.context, this.parentWindow), new OperationName("Add Branch"));
   }
}
