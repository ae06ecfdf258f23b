/*
 * Builds the bug report page that asks for a description and an email address before sending. The
 * constructor creates a BugReportSender that points back to this page; the sender reads the page's
 * description and email fields and toggles them. Each edit of either field reruns prepareAndShow,
 * which enables sending only for a valid email address. The button bar holds the sender's button,
 * an optional ignore button and the exit button.
 */
package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class BugReportSendPage extends InternalErrorDialog {
	public BugReportSendPage(Path reportPath, Path crashFile, String attachmentLabel, String personalEmail,
							 boolean forceExit, @NotNull String errMsg, BugReporter reporter, @NotNull Executor ex, @NotNull ShellScope resources) {
		super(2160, "qBugReportSend", forceExit, resources);
		myAddress=attachmentLabel;

		// The sender receives this derived email file path together with the report and crash file
		// paths.
		Path emailFile= PathUtils.resolveSibling(reportPath, "bugreport-email.txt");
		myServ =new BugReportSender(this,getTitle(),"Report & Exit", "Bug report",
				reportPath, attachmentLabel, personalEmail,errMsg,reporter, emailFile,this, ex,resources, crashFile);
	}

	@Override
	protected void populate(@NotNull ButtonPanel bar) {
		// The sender's button is added first and is made the default button once the rest of the
		// bar is built.
		Button f=bar.addButton(myServ.getPanel(), ButtonKind.AFFIRMATION);
		// The ignore button is only offered when it is enabled.
		if (ignoreButton.isEnabled()) {
			bar.addButton(ignoreButton, ButtonKind.CANCEL);
		}
		createExitButton(bar);
		setDefaultButton(f);
	}

	@NotNull
	@Override
	protected Control createMainControl(@NotNull Composite parent) {
		Composite comp=WidgetFactory.createPanel(parent);

		myDescription=new MultiLineTextField(null,true,200,100, comp);
		myDescription.addModifyListener(e -> prepareAndShow());
		myDescription.finish();

		myUserEmail=new TextField("Your Email",false, comp);
		// An address read through the sender from the crash file prefills the field only if it
		// passes the email check.
		String email=myServ.readCrashFile();
		if (GitUser.isValidEmail(email)) {
			myUserEmail.setValue(email);
		}
		myUserEmail.finish();
		// The listener is attached after setValue, so prefilling does not fire it; the explicit
		// call below sets the initial state instead.
		myUserEmail.addModifyListener(e -> prepareAndShow());

		// Must follow creation of both fields, since prepareAndShow reads myUserEmail.
		prepareAndShow();
		StateStore op= myServ.createListener();
		// Label wrap width is 400 times the integer DPI factor, e.g. 800 at factor 2.
		int maxWidth=WidgetUtils.getDpiFactorOf(comp) * 400;

		GridBuilder lm=GridBuilder.create(comp);
		lm.addColumn();
		lm.addGapColumn();

		lm.addColumn();
		lm.addFillColumn();
		lm.addRow();
		lm.add(ControlFactory.createFormattedLabel("Sorry for the trouble!",DisplayManager.getDispatcher().getTitleFont(), comp), lm.getLastRow(), 2, 1, 3);

		lm.addGapRow();
		lm.add(ControlFactory.createLabelWithOptions("What did you do? We often solve a difficult bug after receiving just one good hint!",
				DisplayManager.getDispatcher().getDefaultFont(), maxWidth, comp,op), lm.getLastRow(), 2, 1, 3);

		lm.addSmallGapRow();
		lm.add(myDescription.getControl(), lm.getGrowingRow(), 2, 1, 3);

		lm.addSmallGapRow();
		lm.addLabeled(myUserEmail, lm.getLastRow(), 2);

		lm.addSmallGapRow();
		lm.add(ControlFactory.createFormattedLabel("We only use it to ask further details about this bug or provide a workaround.",
				DisplayManager.getDispatcher().getSmallFont(), comp), lm.getLastRow(), 4);

		lm.addGapRow();
		lm.add(ControlFactory.createLabelWithOptions("The [file log-file] will be sent with this bug report. Alternatively, you may send it to [email "
				+ myAddress + "].", DisplayManager.getDispatcher().getSmallFont(), maxWidth, comp, op), lm.getLastRow(), 2, 1, 3);

		// The error icon spans the row count known at this point, so it must be added after every
		// other row.
		lm.add(WidgetFactory.createImageLabel(Icons.getError(), comp), 0, 0, lm.getRowCount(), 1, Alignment.BEGIN, Alignment.FILL);
		return comp;
	}

	@Override
	protected void focusFirstControl() {
		myDescription.setFocus();
	}

	private void prepareAndShow() {
		// Sending depends only on the email address; an empty description still allows it.
		myServ.setEnabled(GitUser.isValidEmail(myUserEmail.getNonNullValue()));
		myServ.dispose();
	}

	/*
	Variables
	 */
	MultiLineTextField myDescription;
	TextField myUserEmail;
	/**
	 * The sender is created in the constructor and holds a back reference to this page.
	 */
	private final BugDialog myServ;
	private final String myAddress;
}
