/*
 * Prompts for a PKCS#12 client certificate file and its passphrase, and on acceptance builds a
 * ClientCertificateConfig. createMainControl creates the file chooser, the passphrase field and
 * the store-passphrase box, and checkEditor validates the chosen path. hasChildShells confirms
 * that the passphrase actually opens the file before storing the path, the passphrase and the
 * remember choice in a new config, which getCertificate returns.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ClientCertificateDialog extends ConfigurableDialog implements EditorChecker {
	private final String serverName;
	private final Path certificatePath;
	private final PasswordStore settings;

	private final String errorMessage;

	private FileChooserField certificateField;
	private TrimmingTextField passphraseField;

	private CheckBoxField storePassphraseBox;
	/**
	 * Stays null until hasChildShells gets past the decryption check; buildContent fills the
	 * fields from it only when it is set.
	 */
	private ClientCertificateConfig certificate;

	public ClientCertificateDialog(@NotNull String serverUrl, @Nullable String serverName, @Nullable Path certificatePath, @Nullable String errorMessage, @NotNull PasswordStore settings, @NotNull ShellScope parent) {
		super(268437616, "scDevOpsSslClientCertificate", "Select the client certificate for " + serverName, "Select the client certificate file for authenticating to " + serverUrl + '.', parent);
		this.certificatePath = certificatePath;
		this.settings = settings;
		this.serverName = serverName;

		this.errorMessage = errorMessage;

		setTitle(serverUrl + " Client Certificate");
		getLogger().setText("Connect");
	}

	@Override
	protected @NotNull Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);

		// The chooser offers files matching *.p12.
		certificateField = FileChooserField.createTextChooser("Certificate", FileDialogLauncher.forOpening(new LabeledKey("Certificate Files", "*.p12"), new FileOpenAcceptFilter("Select Client Certificate"), "Select Client Certificate"), getParentSource(), panel);
		certificateField.setPath(certificatePath);
		passphraseField = new TrimmingTextField("Passphrase", panel);
		storePassphraseBox = new CheckBoxField("Store passphrase", panel);

		CheckerRegistry registry = getEditorRegistrar();
		registry.registerCheckingEditor(certificateField.getEditor(), this);
		registry.registerCheckingEditor(passphraseField, this);

		certificateField.bind(uiTracker);
		passphraseField.bind(uiTracker);
		storePassphraseBox.bind(uiTracker);

		ControlRow row = ControlRow.createRow(panel);
		row.add(certificateField);
		row.nextRow();
		row.add(passphraseField);
		row.nextRow();
		row.addCheckBox(storePassphraseBox);

		return panel;
	}

	@Override
	protected void buildContent(@NotNull Shell parent) {
		super.buildContent(parent);

		if (certificate == null)
			return;

		Path file = certificate.getCertificateFile();
		certificateField.setPath(file);

		String passphrase = certificate.getCachedPassphrase();
		passphraseField.setValue(passphrase);

		// The box is checked when no file is set or a passphrase is cached; for example, a file
		// with no cached passphrase leaves it unchecked.
		storePassphraseBox.setChecked(file == null || passphrase != null);
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		if (editor == certificateField.getEditor()) {
			Path path = certificateField.getPath();
			// A missing path and a path that is not a regular file, such as a directory, both fail
			// validation.
			if (path == null)
				throw new ValidationException();

			if (!Files.isRegularFile(path))
				throw new ValidationException();
		} else if (editor == passphraseField) {

		}
	}

	@Override
	protected void focusFirstControl() {
		// When a certificate path is already filled in, focus goes straight to the passphrase
		// field.
		if (certificateField.isEmpty())
			certificateField.focus();
		else
			passphraseField.focus();
	}

	@Override
	protected void setInitialFocus() {
		super.setInitialFocus();

		if (errorMessage != null)
			setInitialMessage(errorMessage);
	}

	@Override
	protected void hasChildShells() {
		Path path = Assertions.requireNotNull(certificateField.getPath());
		// The file is checked again at acceptance; if the check fails, an error is shown and the
		// method returns without calling the superclass.
		if (!Files.isRegularFile(path)) {
			showError("The specified certificate is no file.");
			return;
		}

		String passphrase = passphraseField.getProcessedText();

		// Verify that the passphrase can decrypt the certificate
		try {
			// Opening the file as PKCS#12 with the passphrase serves as the test. An IOException
			// counts as a wrong passphrase: focus goes back to that field, a warning is shown
			// later, and nothing is stored.
			CompositeKeyManager.fromPkcs12(path, passphrase);
		} catch (IOException ignored) {
			passphraseField.focus();
			MessageDialogs.showWarningLater("scDevOpsSslClientCertificatePasswordDoesNotMatch", getTitle(), "Certificate password does not match.", "Please enter the correct password to decrypt the certificate.", false, getParentSource());
			return;
		}

		// The config is keyed by serverName, and the store box decides whether savePassphrase will
		// persist the passphrase.
		certificate = ClientCertificateConfig.create(serverName, settings);
		certificate.setCertificateFile(path);
		certificate.setCachedPassphrase(passphrase, storePassphraseBox.isChecked());
		super.hasChildShells();
	}

	@NotNull
	public ClientCertificateConfig getCertificate() {
		return certificate;
	}
}
