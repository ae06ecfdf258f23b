/*
 * Rename dialog that hands its name field to a RemoteNameChooser, so typed characters are filtered
 * and the entered name is checked by the chooser's rules. A duplicate or illegal name raises
 * ValidationException from getEnteredName.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class RenameRemoteDialog extends AbstractRenameDialog {

    final RemoteNameChooser nameChooser;

    RenameRemoteDialog(String oldName, String storeId, String title, String message, String description, ShellScope shellScope, RemoteNameChooser nameChooser) {
        super(oldName, storeId, title, message, description, shellScope);
        this.nameChooser = nameChooser;
    }

    @Override
    protected String getEnteredName() throws ValidationException {
        return this.nameChooser.getValidatedName();
    }

    @Override
    protected TextField createNameField(String branchName, Composite panel) {
        return this.nameChooser.createNameField("Name", panel, branchName);
    }
}
