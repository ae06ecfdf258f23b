/*
 * Handles links in the bug report texts: the link named exactly "email" and every other link,
 * which is treated as the report file. For each link it supplies the click action, a description
 * string and context menu entries. File handling reveals the report through the FileRevealer when
 * supported and otherwise copies the report's absolute path to the clipboard.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class BugReportLinkHandler implements StateStore {
	BugReportLinkHandler(BugDialog h, EmailClientOpener jy, FileRevealer ww) {
		dialog=h;
		emailOpener=jy;
		fileRevealer=ww;
	}

	@Override
	public void setValue(@NotNull String param, Object value) {
		// The comparison is exact and case-sensitive; any other link name, whatever it is, falls
		// through to the file handling.
		if (param.equals("email")) {
			emailOpener.open(dialog.config);
		}
		else {
			if (fileRevealer.isSupported()) {
				fileRevealer.reveal(dialog.reportPath);
			}
			else {
				DisplayManager.copyToClipboard(PathUtils.getAbsolutePath(dialog.reportPath));
			}
		}
	}

	@Override
	public String getValue(@NotNull String link) {
		if ("email".equals(link)) {
			return "Open email client.";
		}
		else if (fileRevealer.isSupported()) {
			return "Reveal bug-file in " + fileRevealer.getManagerName() + '.';
		}
		else {
			return "Copy file path.";
		}
	}

	@Override
	public void setValueWithMenu(@NotNull String link, Object value, @NotNull MenuBuilder mgr, @NotNull Control ctl) {
		// Menu entries mirror setValue: the default item matches the plain click action, and
		// copying stays available as a second entry when revealing is supported.
		if ("email".equals(link)) {
			mgr.addDefault(new OpenEmailAction(this,"Open Email-Client"));
			mgr.add(new CopyEmailAction(this,"Copy Email Address"));
		}
		else {
			CopyFilePathAction copy = new CopyFilePathAction(this,"Copy File Path");
			if (fileRevealer.isSupported()) {
				mgr.addDefault(new RevealFilePathAction(this,"Reveal in " + fileRevealer.getManagerName()));
				mgr.add(copy);
			}
			else {
				mgr.addDefault(copy);
			}
		}
	}

	final BugDialog dialog;
	final EmailClientOpener emailOpener;
	final FileRevealer fileRevealer;
}
