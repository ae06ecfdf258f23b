/*
 * Menu action that reveals the dialog's report file through the handler's FileRevealer.
 */
package norterex;

class RevealFilePathAction extends Action {
	RevealFilePathAction(BugReportLinkHandler bugReportLinkHandler, String title) {
		super(title);
		h=bugReportLinkHandler;
	}

	@Override
	protected void execute() {
		h.fileRevealer.reveal(h.dialog.reportPath);
	}

	final BugReportLinkHandler h;
}
