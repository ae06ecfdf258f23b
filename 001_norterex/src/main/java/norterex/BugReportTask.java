/*
 * Supplies an email client with the recipient, subject and attachment taken from a BugDialog. The
 * subject joins the dialog text, the author email and the version text.
 */
package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

class BugReportTask extends EmailClientOpener {
	BugReportTask(BugDialog h, Executor executor) {
		super(executor);
		report=h;
	}

	@Override
	protected String getAddress() {
		return report.helpText;
	}

	@Override
	protected String getSubject() {
		return report.text + " for " + GitUser.getAuthorEmail() + ' ' + report.versionText;
	}

	@Override
	protected Path getAttachmentPath() {
		return report.reportPath;
	}

	final BugDialog report;
}
