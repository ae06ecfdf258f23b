package norterex;

/**
 * Checkout button of the add-branch dialog: adds the branch and then checks it out. It stays
 * disabled when the dialog may not switch to the new branch.
 */
class AddBranchCheckoutAction extends Action {
   final AddBranchDialog dialog;
   final boolean switchToBranch;

   AddBranchCheckoutAction(AddBranchDialog dialog, String label, boolean switchToBranch) {
      super(label);
      this.dialog = dialog;
      this.switchToBranch = switchToBranch;
   }

   /**
    * Both the base condition and the constructor flag must hold, and the flag is fixed for the
    * action's life.
    */
   @Override
   protected boolean isEnabled() {
      return super.isEnabled() && this.switchToBranch;
   }

   @Override
   protected void execute() {
      // true asks the dialog to check out the branch after adding it.
      this.dialog.validateAndAdd(true);
   }
}
