/*
 * Menu action that copies the absolute path of the dialog's report file to the clipboard, the same
 * fallback setValue uses.
 */
package norterex;

class CopyFilePathAction extends Action {
	CopyFilePathAction(BugReportLinkHandler bugReportLinkHandler, String title) {
		super(title);
		h=bugReportLinkHandler;
	}

	@Override
	protected void execute() {
		DisplayManager.copyToClipboard(PathUtils.getAbsolutePath(h.dialog.reportPath));
	}

	final BugReportLinkHandler h;
}
