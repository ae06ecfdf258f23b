/*
 * Menu action that copies the dialog's help text, which BugReportTask uses as the recipient
 * address, to the clipboard.
 */
package norterex;

class CopyEmailAction extends Action {
	CopyEmailAction(BugReportLinkHandler bugReportLinkHandler, String title) {
		super(title);
		h=bugReportLinkHandler;
	}

	@Override
	protected void execute() {
		DisplayManager.copyToClipboard(h.dialog.helpText);
	}

	final BugReportLinkHandler h;
}
