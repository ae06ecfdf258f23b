/*
 * Lets the user pick a license file, activates it through the LicenseManager, writes the result to
 * the manager's license file, and then restarts or exits the application. A separate button opens
 * a dialog for requesting a license by email. checkEditor validates the file field. All real work
 * happens in disposeShell when the dialog closes: a return code other than 2 only closes the
 * dialog or ends the app, while code 2 activates the license, saves it and asks about restarting.
 * Whether a close may simply dispose the dialog depends on whether an exitHandler was given.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegisterDialog extends BaseDialog2 implements EditorChecker
{
	/**
	 * The same version string, taken from the build info's download URL, appears twice in the
	 * text.
	 */
	public static String buildLicenseMessage()
	{
		String version = DeepGitBuildInfo.getInstance().getDownloadUrl();
		return "DeepGit " + version + " is free for everyone, but requires a registration. By registering you will receive a perpetual license for DeepGit " + version + " by email.";
	}
	
	
	public static RegisterDialog create(
		@NotNull final LicenseManager licenseStore, @NotNull final UrlOpener connectionFactory,
		@Nullable   final AppRestarter restartSupport, @NotNull final Executor executor, @Nullable   final FrameManager exitHandler,
		@NotNull final ShellScope parentSource)
	{
		return new RegisterDialog(licenseStore, connectionFactory, restartSupport, executor, exitHandler, parentSource, buildLicenseMessage());
	}
	
	
	private final LicenseManager licenseManager;
	final UrlOpener connector;
	private final AppRestarter restartSupport;
	final Executor executor;
	private final FrameManager exitHandler;
	private final String dialogTitle;

	/**
	 * Assigned in createMainControl; checkEditor and disposeShell read it, so both rely on the
	 * controls having been created.
	 */
	private FileChooserField licenseFileField;

	private RegisterDialog(
		@NotNull final LicenseManager licenseStore, @NotNull final UrlOpener connectionFactory,
		@Nullable   final AppRestarter restartSupport, @NotNull final Executor executor, @Nullable   final FrameManager exitHandler,
		@NotNull final ShellScope parentSource, String licenseMessage)
	{
		super(268437616, "dgRegister", "Register " + AppInfo2.getAppName(), licenseMessage, parentSource);

		this.licenseManager = licenseStore;
		this.connector = connectionFactory;
		this.restartSupport = restartSupport;
		this.executor = executor;
		this.exitHandler = exitHandler;
		this.dialogTitle = "Register " + AppInfo2.getAppName();

		setTitle(dialogTitle);

		getAffirmAction().setText(RegistrationTexts.getRegisterTitle());
		// Without an exitHandler the dialog cannot simply be dismissed, so cancel is labelled Exit
		// and, in disposeShell, runs the restart task.
		getCancelAction().setText((exitHandler != null) ? UiStrings.cancelLabel() : "Exit");
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent)
	{
		Composite panel = WidgetFactory.createPanel(parent);


		final String title = "Select License File";
		FileDialogLauncher fileDialogLauncher = FileDialogLauncher.forOpening(null, new FileOpenAcceptFilter(title), title);
		licenseFileField = FileChooserField.createTextChooser(RegistrationTexts.getLicenseFileLabel(), fileDialogLauncher, getParentSource(), panel);
		// Registers this dialog as the checker, so checkEditor runs for the file field's editor.
		getEditorRegistrar().registerCheckingEditor(licenseFileField.getEditor(), this);

		Control registrationText = ControlFactory.createLabel(
			"If not already done during setup, you may request a license now which will be emailed to you immediately. " +
			"Once received, save the license file on your disk and select it below.", DisplayManager.getDispatcher().getFont(), 400*WidgetUtils.getDpiFactorOf(panel),
			panel);

		// The file field's label and browse button join the dialog's mnemonic assigner, which
		// also gets the buttons in populate.
		licenseFileField.attachTo(uiTracker);

		GridBuilder layout = GridBuilder.forParent(panel);
		layout.addRowGap();
		layout.addColumnGap();
		layout.nextRow();
		layout.addColumnGap();
		layout.addRowGap();
		layout.finishRow();
		layout.nextColumn();
		layout.finishRow();

		layout.add(registrationText, 0, 0, 1, 5);
		layout.addAt(licenseFileField.getEditor().getControl(), 2, 0);
		layout.add(licenseFileField.getButton(), 2, 4);

		return panel;
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException
	{
		if (editor == licenseFileField.getEditor())
		{
			Path path = licenseFileField.getSelectedPath();

			// Rejects a missing selection as well as a path that does not exist or is not a
			// regular file, for example a directory.
			if (path == null || !Files.isRegularFile(path))
			{
				throw new ValidationException(LicenseKeys.chooseFileHintMessage());
			}
		}
	}

	@Override
	protected void populate(@NotNull ButtonPanel buttonBar)
	{
		// Both added buttons take part in the mnemonic assignment together with the file field.
		Button okButton = buttonBar.addButton(new RequestLicenseAction(this, "Request License"), ButtonKind.OTHER);
		Button registerButton = buttonBar.addButton(getAffirmAction(), ButtonKind.AFFIRMATION);
		buttonBar.addButton(getCancelAction(), ButtonKind.CANCEL);

		uiTracker.add(okButton);
		uiTracker.add(registerButton);

		// Register is the default button, so Enter triggers the affirm action rather than the
		// license request.
		setDefaultButton(registerButton);
	}

	@Override
	protected void disposeShell(int returnCode)
	{
		// Without restartSupport the fallback disposes the display and ends the JVM with status 1,
		// so every use of restartTask terminates or restarts the app.
		Runnable restartTask = restartSupport != null ? restartSupport.createRestartTask() : () -> {
																	DisplayManager.disposeDisplay();
																	System.exit(1);
																};

		// Any code other than 2 skips activation: without an exitHandler this ends the app through
		// restartTask, otherwise the dialog just closes.
		if (returnCode != 2)
		{
			if (exitHandler == null)
			{
				restartTask.run();
			}
			else
			{
				super.disposeShell(returnCode);
			}
			return;
		}
		// Returning here without calling super leaves the dialog open.
		if (!isRegistryValid())
		{
			return;
		}

		Path path = Assertions.requireNotNull(licenseFileField.getSelectedPath());
		FileLicenseSource licenseSource = new FileLicenseSource(path);

		SignedLicense licenseData;
		ShellScope parentSource = getParentSource();
		try
		{
			// Activation failures keep the dialog open, refocus the file field and show a warning.
			// InvalidConfigException gets a fixed invalid-file text; any other exception shows its
			// message as details.
			licenseData = licenseManager.activate(licenseSource);
		}
		catch (InvalidConfigException e)
		{
			licenseFileField.getEditor().focus();
			MessageDialogs.showWarningLater("dgRegisterCorruptLicenseFile", dialogTitle, LicenseKeys.chooseFileMessage(), LicenseKeys.invalidFileMessage(), false,
				parentSource);
			return;
		}
		catch (Exception e)
		{
			licenseFileField.getEditor().focus();
			MessageDialogs.showWarningLater("dgRegisterCorruptLicenseOther", dialogTitle, LicenseKeys.chooseFileMessage(), "Details: " + e.getMessage(), false, parentSource);
			return;
		}

		Path dstPath = Assertions.requireNotNull(licenseManager.getLicenseFile());

		try
		{
			try (OutputStream out = Files.newOutputStream(dstPath))
			{
				// Only the signature bytes of the activated license are written, replacing
				// whatever file is at dstPath.
				out.write(licenseData.getSignature());
			}

			// With restart support enabled on a system other than macOS, the button reads Restart
			// Now and the hint reads "You can do that now or later by using File|Exit."; on macOS
			// the File|Exit part is dropped.
			String confirmItem = restartSupport != null && restartSupport.isEnabled() ? "Restart Now" : "Exit Now";
			StringBuilder hintMessage = new StringBuilder();
			hintMessage.append("You can do that now or later");
			if (!Platform2.isMacOs())
			{
				hintMessage.append(" by using File|Exit");
			}
			hintMessage.append(".");

			// Without an exitHandler there is no way to postpone: closing the info dialog runs
			// restartTask directly.
			if (exitHandler == null)
			{
				var msgDialog = MessageDialog2
					.info("dgRegisterRestartClose", dialogTitle, "DeepGit has to be restarted for the license changes to take effect.", null, true, parentSource);
				msgDialog.show(after -> {
					restartTask.run();
				});
			}
			else
			{
				OptionDialog confirmDialog = new OptionDialog(MessageDialog.questionType, "dgRegisterRestart", dialogTitle, "DeepGit has to be restarted for the license changes to take effect.", hintMessage.toString(), confirmItem, "Exit Later", true, parentSource);
				confirmDialog.show(option -> {
					// Option 2 lets exitHandler exit and then run restartTask; any other choice
					// only closes this dialog.
					if (option == 2)
					{
						exitHandler.exitThen(restartTask);
					}
					else 
					{
						super.disposeShell(returnCode);
					}
				});
			}
		}
		catch (IOException e)
		{
			// A write failure leaves the dialog open and shows the absolute target path so the
			// user can check its permissions.
			Log.getLogger("deepgit.license").error(e.getMessage(), e);

			MessageDialogs.showWarningLater("dgRegisterWriteLicenseFailed", dialogTitle, "Writing the license file has failed.",
				"Please check the file permission for '" + PathUtils.getAbsolutePath(dstPath) + "'.", false, parentSource);
		}
	}
}
