/*
 * Menu action that opens the email client with the dialog's config, as a plain click on the email
 * link does.
 */
package norterex;

class OpenEmailAction extends Action {
	OpenEmailAction(BugReportLinkHandler bugReportLinkHandler, String title) {
		super(title);
		h=bugReportLinkHandler;
	}

	@Override
	protected void execute() {
		h.emailOpener.open(h.dialog.config);
	}

	final BugReportLinkHandler h;
}
