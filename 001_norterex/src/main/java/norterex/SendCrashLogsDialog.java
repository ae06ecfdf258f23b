/*
 * Dialog asking the user to send native crash logs. It lists log lines, explains the request, and
 * collects an email address and comments. The constructor builds a CrashArchiveTask from the crash
 * file, a sibling "bugreport-email.txt" file and the reporting parameters. That task's panel
 * becomes the default button, and createMainControl reads a stored email through the task to
 * prefill the email field. For recurring crashes, sending is enabled only while the email is valid
 * and the comment is longer than three characters, and this is rechecked on every edit of either
 * field.
 */
package norterex;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class SendCrashLogsDialog extends SimpleLayoutDialog {
	/**
	 * Created as a CrashArchiveTask. It supplies the send panel, the stored email, the link
	 * listener and the enabled state that prepareAndShow sets.
	 */
	private final BugDialog sender;
	private final String heading;
	private final List logs;
	private final boolean recurring;
	private final String supportEmail;
	/**
	 * Set only in createMainControl. prepareAndShow and focusFirstControl test them for null so
	 * they tolerate being called before that.
	 */
	MultiLineTextField commentsBox;
	TextField emailField;

	public SendCrashLogsDialog(@NotNull String debugName, @NotNull String title, @NotNull String heading, @NotNull List logs, boolean recurring, @NotNull Path crashFile, @NotNull String date, @NotNull String emailAddress, @NotNull String bugUrl, BugReporter reporter, @NotNull Executor executor, @NotNull ShellScope scope) {
		super(2160, debugName, scope);
		if (debugName == null) {
			reportNullViolation(0);
		}

		if (title == null) {
			reportNullViolation(1);
		}

		if (heading == null) {
			reportNullViolation(2);
		}

		if (logs == null) {
			reportNullViolation(3);
		}

		if (crashFile == null) {
			reportNullViolation(4);
		}

		if (date == null) {
			reportNullViolation(5);
		}

		if (emailAddress == null) {
			reportNullViolation(6);
		}

		if (bugUrl == null) {
			reportNullViolation(7);
		}

		if (executor == null) {
			reportNullViolation(8);
		}

		if (scope == null) {
			reportNullViolation(9);
		}

		this.heading = heading;
		this.logs = logs;
		this.recurring = recurring;
		this.supportEmail = date;
		// The email file is resolved next to the crash file, in the same directory.
		Path emailFile = PathUtils.resolveSibling(crashFile, "bugreport-email.txt");
		this.setTitle(title);
		// getTitle() is read after setTitle, so the task receives the title just set. crashFile is
		// passed twice, in two argument positions.
		this.sender = new CrashArchiveTask(this, this.getTitle(), "Send Logs", "Crash logs", crashFile, date, emailAddress, bugUrl, reporter, emailFile, this, executor, scope, crashFile);
	}

	@Override
	protected void populate(@NotNull ButtonPanel buttons) {
		if (buttons == null) {
			reportNullViolation(10);
		}

		// The sender's panel is the affirmation button and the dialog default. Cancel closes with
		// -1.
		Button defaultButton = buttons.addButton(this.sender.getPanel(), ButtonKind.AFFIRMATION);
		buttons.addButton(new CloseAction2(this, UiStrings.cancelLabel(), -1), ButtonKind.CANCEL);
		this.setDefaultButton(defaultButton);
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		if (parent == null) {
			reportNullViolation(11);
		}

		Composite content = WidgetFactory.createPanel(parent);
		int textSize = 400 * WidgetUtils.getDpiFactorOf(content);
		GridBuilder builder = GridBuilder.create(content);
		builder.addSpacing();
		builder.beginGroup();
		builder.addSpacing();
		builder.endGroup();
		builder.addSeparator();
		builder.add(ControlFactory.createFormattedLabel(this.heading, DisplayManager.getDispatcher().getHeaderFont(), content), builder.currentRow(), 2, 1, 3);
		Iterator it = this.logs.iterator();

		while(it.hasNext()) {
			String log = (String)it.next();
			builder.nextRow();
			builder.add(ControlFactory.createLabelWithOptions(log, DisplayManager.getDispatcher().getTextFont(), textSize, content, new UrlLinkAction()), builder.currentRow(), 2, 1, 3);
		}

		// recurring selects both the comment hint and the lead text. Both variants end with the
		// same sentence asking for a valid email.
		StringBuilder txt = new StringBuilder();
		String commentsHint;
		if (this.recurring) {
			commentsHint = "Details on frequency of the problem (or steps to reproduce)";
			txt.append("If this problem happens more frequently to you (even after restarting your machine), please send us the [file native crash logs] for further analysis.");
		} else {
			commentsHint = "Optional comments or steps to reproduce (in case you still recall)";
			txt.append("Please help us to fix this problem by sending the [file native crash logs]. Thanks for your help!");
		}

		txt.append("\n\nBy providing a *valid* email address we may contact you, e.g., to provide a workaround.");
		this.commentsBox = new MultiLineTextField(commentsHint, true, 200, 100, content);
		this.emailField = new TextField("Email", false, content);
		// The stored value is used only when GitUser.isValidEmail accepts it, so a no-reply or
		// malformed address leaves the field empty.
		String email = this.sender.readCrashFile();
		if (GitUser.isValidEmail(email)) {
			this.emailField.setValue(email);
		}

		this.emailField.finish();
		this.sender.dispose();
		// Only recurring dialogs get edit listeners, so a non-recurring dialog never calls
		// prepareAndShow. The direct call at the end sets the initial enabled state from the
		// prefilled email and the empty comment.
		if (this.recurring) {
			this.emailField.addListener3(event -> this.prepareAndShow());
			this.commentsBox.addListener3(event -> this.prepareAndShow());
			this.commentsBox.finish();
			this.prepareAndShow();
		}

		// One listener instance serves the links in both the explanatory text and the closing
		// note.
		StateStore listener = this.sender.createListener();
		builder.addGap();
		builder.add(ControlFactory.createLabelWithOptions(txt.toString(), DisplayManager.getDispatcher().getTextFont(), textSize, content, listener), builder.currentRow(), 2, 1, 3);
		builder.nextRow();
		builder.addSpanning(this.emailField, builder.currentRow(), 2);
		builder.addGap();
		builder.add(this.commentsBox.getHeaderControl(), builder.currentRow(), 2, 1, 3, Alignment.CENTER, Alignment.BEGIN);
		builder.nextRow();
		// The comment field goes on the next row, below its header.
		builder.add(this.commentsBox.getControl(), builder.currentRow(), 2, 1, 3);
		builder.addGap();
		builder.add(ControlFactory.createLabelWithOptions("Alternatively you may send the [file native crash logs] to [email " + this.supportEmail + "].", DisplayManager.getDispatcher().getNoteFont(), textSize, content, listener), builder.currentRow(), 2, 1, 3);
		// Added last so rowCount() includes every row above and the icon spans the whole left
		// column.
		builder.add(WidgetFactory.createImageLabel(Icons.getWarning(), content), 0, 0, builder.rowCount(), 1, Alignment.BEGIN, Alignment.FILL);
		if (content == null) {
			reportNullViolation(12);
		}

		return content;
	}

	@Override
	protected void focusFirstControl() {
		// Focus goes to the comment box when it exists; otherwise nothing is focused here.
		if (this.commentsBox != null) {
			this.commentsBox.focus();
		}

	}

	private void prepareAndShow() {
		if (this.sender != null && this.emailField != null && this.commentsBox != null) {
			// With a valid email, the comment "abc" (3 characters) keeps sending disabled, while
			// "abcd" enables it.
			this.sender.setEnabled(GitUser.isValidEmail(this.emailField.getNonNullValue()) && this.commentsBox.getNonNullValue().length() > 3);
		}
	}

	/**
	 * Indexes count only the checked parameters, while the reported numbers are the true parameter
	 * positions. Because recurring and reporter are unchecked, index 4 reports "5", 8 reports "10"
	 * and 9 reports "11". Indexes 10 and 11 report "0". Index 12 is the null-return case and
	 * throws IllegalStateException.
	 */
	private static void reportNullViolation(int index) {
		boolean argument = index != 12;
		Object[] args = new Object[argument ? 1 : 0];
		switch (index) {
			case 1:
				args[0] = "1";
				break;
			case 2:
				args[0] = "2";
				break;
			case 3:
				args[0] = "3";
				break;
			case 4:
				args[0] = "5";
				break;
			case 5:
				args[0] = "6";
				break;
			case 6:
				args[0] = "7";
				break;
			case 7:
				args[0] = "8";
				break;
			case 8:
				args[0] = "10";
				break;
			case 9:
				args[0] = "11";
				break;
			case 12:
				break;
			default:
				args[0] = "0";
				break;
		}
		String msg = String.format(argument ? "Argument %s for @NotNull parameter must not be null" : "@NotNull method must not return null", args);
		RuntimeException exception = argument ? new IllegalArgumentException(msg) : new IllegalStateException(msg);
		throw exception;
	}
}
