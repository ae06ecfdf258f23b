package norterex;

/**
 * Runs when overwrite is confirmed; the flag is set before closing so the dispatcher reads true.
 */
class OverwriteConfirmAction extends BackgroundTask {
   final AddTagDialog dialog;

   OverwriteConfirmAction(AddTagDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   protected void run() {
      this.dialog.overwriteConfirmed = true;
      this.dialog.superDoAffirm();
   }
}
