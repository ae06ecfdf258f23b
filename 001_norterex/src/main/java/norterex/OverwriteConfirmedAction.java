/*
 * Continuation for the overwrite prompt: stores the action's before flag and the chooser's path in
 * the dialog, then closes it with code 2.
 */
package norterex;

class OverwriteConfirmedAction extends BooleanDispatcher {

    final SaveFileAsApplyAction action;

    OverwriteConfirmedAction(SaveFileAsApplyAction action) {
        this.action = action;
    }

    @Override
    public void onEnabled() {
        action.dialog.overwrite = action.before;
        action.dialog.selectedFile = action.dialog.fileChooser.getPath();
        action.dialog.close(2);
    }
}
