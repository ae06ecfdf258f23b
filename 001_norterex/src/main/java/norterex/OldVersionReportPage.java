/*
 * Internal error page telling the user the running version is old, with a link to the latest
 * release and a check box. The only buttons are the optional ignore button and the exit button,
 * relabelled Force Exit. On both exitApplication and disposeShell, prepareAndShow first creates
 * the update checker's force file if the box is still checked.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class OldVersionReportPage extends InternalErrorDialog {
	public OldVersionReportPage(boolean forcedClosing, @NotNull String latestVersionText, @NotNull ShellScope resources) {
		super(2160, "qBugReportOldVersion", forcedClosing, resources);
		// Holds the link target for the latest release used in the message, not an error
		// description.
		errorText=latestVersionText;
		exitButton.setText("Force Exit");
	}

	@Override
	protected void populate(@NotNull ButtonPanel bar) {
		if (ignoreButton.isEnabled()) {
			bar.addButton(ignoreButton, ButtonKind.CANCEL);
		}
		createExitButton(bar);
	}

	@NotNull
	@Override
	protected Control createMainControl(@NotNull Composite parent) {
		Composite comp=WidgetFactory.createPanel(parent);

		finalDontCheckVersionAtStartupBox=new CheckBoxField("Check for new version on next restart", comp);
		// Checked by default, so closing without touching the box creates the force file.
		finalDontCheckVersionAtStartupBox.setChecked(true);

		GridBuilder lm=GridBuilder.create(comp);
		lm.addColumn();
		lm.addGapColumn();

		lm.addColumn();
		lm.addFillColumn();
		lm.addRow();
		lm.add(ControlFactory.createFormattedLabel("Sorry for the trouble!",DisplayManager.getDispatcher().getTitleFont(), comp), lm.getLastRow(), 2, 1, 3);

		lm.addGapRow();
		lm.add(createMessage("An internal error has occurred. ",errorText, comp), lm.getLastRow(), 2, 1, 3);

		lm.addGapRow();
		lm.add(finalDontCheckVersionAtStartupBox, lm.getLastRow(), 2, 1, 3);

		lm.add(WidgetFactory.createImageLabel(Icons.getError(), comp), 0, 0, lm.getRowCount(), 1, Alignment.BEGIN, Alignment.FILL);
		return comp;
	}

	@Override
	protected void exitApplication() {
		prepareAndShow();
		super.exitApplication();
	}

	@Override
	protected void disposeShell(int returnCode) {
		prepareAndShow();
		super.disposeShell(returnCode);
	}

	/*
	 Internals
	 */
	private void prepareAndShow() {
		// Reads the check box, which stays null until createMainControl has run, so this needs the
		// page's controls to exist.
		if (finalDontCheckVersionAtStartupBox.isChecked()) {
			UpdateChecker.createForceFile();
		}
	}

	@NotNull
	public static Control createMessage(@NotNull String first, @NotNull String second, @NotNull Composite c) {
		// Label wrap width is 400 times the DPI factor.
		final int width=WidgetUtils.getDpiFactorOf(c) * 400;
		// The bracketed text starts with the second argument, which acts as the link handed to a
		// new UrlLinkAction that opens it in the browser.
		return ControlFactory.createLabelWithOptions(first + "This is a rather old version of " + GitUser.getAuthorEmail() + ". Chances are good that "
		+"this problem has already been resolved in the [" + second + " latest released version].", DisplayManager.getDispatcher().getDefaultFont(), width, c, new UrlLinkAction());
	}

	private CheckBoxField finalDontCheckVersionAtStartupBox;
	@NotNull private final String errorText;
}
