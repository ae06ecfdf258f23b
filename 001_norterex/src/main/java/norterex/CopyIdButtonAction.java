/*
 * Button action that copies the owning bisect result dialog's id text to the clipboard.
 */
package norterex;

class CopyIdButtonAction extends Action {
   final BisectResultDialog dialog;

   CopyIdButtonAction(BisectResultDialog owner, String label) {
      super(label);
      this.dialog = owner;
   }

   @Override
   protected void execute() {
      DisplayManager.copyToClipboard(this.dialog.idText);
   }
}
