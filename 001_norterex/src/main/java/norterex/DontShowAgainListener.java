/*
 * Button action that passes the dialog's checkbox state to its onConfirm callback and then closes
 * the dialog with code -1.
 */
package norterex;

import org.eclipse.swt.widgets.Button;

class DontShowAgainListener extends Action {
    final Button checkBox;
    final IntegrateMainDialog dialog;

    DontShowAgainListener(IntegrateMainDialog dialog, String text, Button checkBox) {
        super(text);
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    @Override
    protected void execute() {
        this.dialog.onConfirm.accept(this.checkBox.getSelection());
        this.dialog.close(-1);
    }
}
