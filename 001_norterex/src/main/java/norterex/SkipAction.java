/*
 * An action that, when executed, closes the held UpdateCheckDialog with result code 2 through
 * prepareAndShow.
 */
package norterex;

class SkipAction extends Action {
    final UpdateCheckDialog dialog;

    SkipAction(UpdateCheckDialog dialog, String label) {
        super(label);
        this.dialog = dialog;
    }

    @Override
    protected void execute() {
        this.dialog.prepareAndShow();
    }
}
