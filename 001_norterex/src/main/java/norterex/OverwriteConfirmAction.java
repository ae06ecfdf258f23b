/*
 * Runs when the user confirms overwriting: marks the overwrite confirmed, then closes the dialog
 * without rechecking.
 */
package norterex;

class OverwriteConfirmAction extends OptionHandler2 {
   final AddTagDialog dialog;

   OverwriteConfirmAction(AddTagDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   protected void resetCache() {
      this.dialog.overwriteConfirmed = true;
      this.dialog.superDoAffirm();
   }
}
