/*
 * Turns a GitException into a warning dialog whose summary and detail text are taken from the
 * exception's message and detail. showError builds the dialog through BlockingLoader, while
 * showErrorLater schedules building and showing it with DisplayManager.asyncExec. Both go through
 * buildErrorDialog, which must run on the SWT thread.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Builds and shows error dialogs for a failed command.
 *
 * @see GitException
 */
public final class CommandErrors {

    /**
     * Read once when the class loads, so a later change of the property has no effect; when true,
     * link handling is switched on for every dialog.
     */
    private static final boolean DEBUG = new ErrorDialogMarkdownProp().getValueSynchronized();

    public static void showError(final GitException exception, boolean allowSuppress, ShellScope shellScope) {
        BlockingLoader.succeeds(() -> buildErrorDialog(exception, "Command Failed", allowSuppress, shellScope));
    }

    public static void showErrorLater(final GitException exception, boolean allowSuppress, ShellScope shellScope) {
        DisplayManager.asyncExec(() -> buildErrorDialog(exception, "Command Failed", allowSuppress, shellScope).show(OptionHandler.NO_OP));
    }

    public static BaseDialog buildErrorDialog(final GitException exception, String title, boolean allowSuppress, ShellScope shellScope) {
        DisplayManager.checkSwtThread();
        String generalMessage1 = exception.getMessage();
        String errorDetail = exception.getDetail();
        String generalMessage;
        String detailMessage;
        // With a detail, the message becomes the summary and the detail goes below it; without
        // one, the message moves to the detail slot under a fixed summary. E.g. message "push
        // rejected" with no detail gives the summary "Executing a command has failed." and the
        // detail "push rejected".
        if (errorDetail != null) {
            generalMessage = generalMessage1 != null ? generalMessage1 : "Executing a command has failed.";
            detailMessage = errorDetail;
        }
        else {
            generalMessage = "Executing a command has failed.";
            detailMessage = generalMessage1;
        }
        final String argument = "sgErrorUtilsClientException";
        MessageDialog2 messageDialog2 = 
            MessageDialog2.warn(
                argument,
                title,
                generalMessage, detailMessage, allowSuppress,
                shellScope,
                false);
        if (DEBUG || exception.containsLinks()) {
            DialogOptions options = new DialogOptions(false, false, false);
            messageDialog2.setActionHandlers(options, BrowserHyperlinkHandler.LINK_ACTION);
        }
        return messageDialog2;
    }
}
