/*
 * Specialises the bug report sender for BugReportSendPage. The email field and the footer come
 * from the page, and the crash file is zipped as the bug.txt entry. Enabling toggles both page
 * fields, and closing exits the application through the page.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.Nullable;

class BugReportSender extends BugDialog {
	BugReportSender(BugReportSendPage h, String shellTitle, String buttonLabel, String subject, Path bugReportFile,
					String attachmentLabel, String personalEmail, String errMessage, BugReporter reporter, Path emailFile,
					DisposalCondition d, Executor executor, ShellScope mc, Path crashFile) {
		super(shellTitle, buttonLabel,subject,bugReportFile,attachmentLabel, personalEmail,errMessage, reporter, emailFile,
				d, executor, mc);
		page=h;
		this.crashFile=crashFile;
	}

	@Override
	protected TextField createPanel() {
		// Returns the page's existing field instead of creating one; it is null until the page's
		// createMainControl has run.
		return page.myUserEmail;
	}

	@Override
	@Nullable
	protected String getFooter() {
		// The user's free-text description becomes the footer.
		return page.myDescription.getText();
	}

	@Override
	protected void writeAttachments(ZipOutputStream zos) throws IOException {
		zos.putNextEntry(new ZipEntry("bug.txt"));
		// The crash file is streamed whole into the open entry; a read failure propagates as
		// IOException before closeEntry.
		try (InputStream is=Files.newInputStream(crashFile)) {
			is.transferTo(zos);
		}
		zos.closeEntry();
	}

	@Override
	protected void onEnabledChanged(boolean force) {
		page.myDescription.setEnabled(force);
		page.myUserEmail.setEnabled(force);
	}

	@Override
	protected void onClose() {
		page.exitApplication();
	}

	final BugReportSendPage page;
	final Path crashFile;
}
