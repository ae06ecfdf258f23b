package norterex;

import java.util.zip.ZipOutputStream;

/**
 * The send button of a bug dialog: sends the user's email and comment together with the dialog's
 * attachments to the report URL in the background, then closes the dialog; on failure the user
 * is told where to send the report instead.
 */
final class BugDialogPanel extends Action {
    private final BugDialog dialog;

    BugDialogPanel(final BugDialog dialog, final String text) {
        super(text);
        this.dialog = dialog;
    }

    @Override
    protected void execute() {
        final String email = dialog.createPanel().getValue();
        final String comment = dialog.getFooter();
        // The email is remembered for the next report.
        if (email != null) {
            dialog.writeCrashFile(email);
        }

        // The dialog stays disabled while the report is sent, so it cannot be sent twice at once.
        dialog.updateEnabled(false);
        dialog.executor.execute(() -> {
            final String error = dialog.reporter.sendZipReport(dialog.fallbackText, email, comment,
                    zipOut -> dialog.writeAttachments((ZipOutputStream) zipOut));
            // The result is handled back on the UI thread because it touches the dialog's widgets.
            DisplayManager.asyncExec(() -> {
                if (error == null) {
                    dialog.onClose();
                    return;
                }

                BugDialog.log.warn("Sending the bug report failed: " + error);
                // Enabled again so the user can retry or cancel.
                dialog.updateEnabled(true);
                MessageDialogs.showError("qBugReportSendFailed", dialog.title, "The report could not be sent.",
                        error + "\n\nPlease send the file " + PathUtils.getAbsolutePath(dialog.reportPath) + " to " + dialog.helpText + ".",
                        false, dialog.config);
            });
        });
    }
}
