/*
 * Button action for saving either the Before or the After state from SaveFileAsDialog. It
 * validates the chosen path, then asks for overwrite confirmation and continues in
 * OverwriteConfirmedAction.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

class SaveFileAsApplyAction extends Action {

    final boolean before;
    final SaveFileAsDialog dialog;

    protected SaveFileAsApplyAction(SaveFileAsDialog dialog, boolean before) {
        this.dialog = dialog;
        this.before = before;

        final String prefix;
        // A commit-id label needs both revisions to be commit holders; a null afterRevision falls
        // back to the plain Before/After text.
        if (dialog.beforeRevision instanceof CommitHolder beforeHolder && dialog.afterRevision instanceof CommitHolder afterHolder) {
            final Sha1Digest commitId = before ? afterHolder.getCommitId() : beforeHolder.getCommitId();
            prefix = "Save " + ObjectIds.abbreviate(commitId);
        } else {
            prefix = before ? "Save Before" : "Save After";
        }

        setText(prefix);
        // Each button follows its own side's flag, so a side that does not exist cannot be saved.
        setEnabled(before ? dialog.beforeEnabled : dialog.afterEnabled);
    }

    @Override
    protected void execute() {
        try {
            final Path path = dialog.fileChooser.getPath();
            // Validation errors are shown in the dialog's scope, and the dialog stays open for
            // another try.
            if (path == null) {
                throw new FormValidationException(dialog.fileChooser.getControl(), "sgLogCheckoutAsFileNoSelected", "No (valid) local file selected.", "Please select the local file that you want to compare with the repository file content.");
            } else if (Files.isDirectory(path)) {
                throw new FormValidationException(dialog.fileChooser.getControl(), "sgLogCheckoutAsFileIsDirectory", "You need to specify a file.", "'" + PathUtils.getAbsolutePath(path) + "' is a directory.");
            }

            FileSaveAcceptFilter.confirmOverwrite(path, "Overwrite File", dialog.getScope(), new OverwriteConfirmedAction(this));
        } catch (FormValidationException e) {
            ValidationErrors.show(e, dialog.getScope());
        }
    }
}
