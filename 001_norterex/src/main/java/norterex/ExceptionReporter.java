/*
 * Shows a warning dialog for a failed Git or I/O command. Both report overloads funnel into
 * showError, which posts the dialog build to the UI thread because buildErrorDialog checks that it
 * runs there.
 */
package norterex;

import java.io.IOException;

public final class ExceptionReporter
{
	public static void report (GitException e, boolean asyncMode, ShellScope scope)
	{
		showError(e, asyncMode, scope);
	}

	public static void report (IOException e, boolean asyncMode, ShellScope scope)
	{
		showError(e, asyncMode, scope);
	}


	private static void showError(Exception e, boolean asyncMode, ShellScope scope)
	{
		DisplayManager.asyncExec(() -> {
			final BaseDialog errorDialog = buildErrorDialog(e, "Command Failed", asyncMode, scope);
			errorDialog.show(OptionHandler.NO_OP);
		});
	}


	private static BaseDialog buildErrorDialog (Exception exception, String title, boolean asyncMode, ShellScope shellScope)
	{
		DisplayManager.checkSwtThread();

		final String summary = exception.getMessage();
		final String details = exception instanceof GitException ? ((GitException)exception).getDetail() : null;

		// When detail is present, line one is the message, or generic text if the message is null,
		// and line two is the detail. Without detail, line one is the generic text and line two is
		// the message, which may be null. An IOException never carries detail, so it always takes
		// the second form.
		final String firstLine = details != null
			? summary != null ? summary : "Executing a command has failed."
			: "Executing a command has failed.";

		final String secLine = details != null
			? details
			: summary;

		final MessageDialog2 dialog = MessageDialog2.warn("dgClientException", title, firstLine, secLine, asyncMode, shellScope, true, new ComponentKind[] { ComponentKind.dialogFutherInformation });
		dialog.setActionHandlers(new DialogOptions(false, false, false), BrowserHyperlinkHandler.LINK_ACTION);
		return dialog;
	}
}
