/*
 * Dialog that asks for SSH credentials for one server. It shows a user name field only when no
 * default user is given. A two-way choice switches a card panel between a key section (file,
 * passphrase, store flag) and a password section. Confirming validates the fields and builds a
 * fresh SshCredentials. It then puts the typed secret into a credential holder. The inherited
 * confirm step runs at once when storing is off. When storing is on, it runs only after the
 * holder's load reports enabled through the password service. getCredentials hands the result
 * back.
 */
package com.miratra.norterex.transport.ssh;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Assertions;
import norterex.BooleanDispatcher;
import norterex.CardPanel;
import norterex.CheckBoxField;
import norterex.CheckerRegistry;
import norterex.ConfigurableDialog;
import norterex.ControlFactory;
import norterex.ControlRow;
import norterex.CredentialHolder;
import norterex.DisplayManager;
import norterex.Editor;
import norterex.EditorChecker;
import norterex.EditorListener;
import norterex.FileChooserField;
import norterex.FileDialogLauncher;
import norterex.FileOpenAcceptFilter;
import norterex.GridBuilder;
import norterex.LayoutBuilder;
import norterex.LayoutBuilder2;
import norterex.MnemonicAssigner;
import norterex.PasswordFieldUtil;
import norterex.PasswordService;
import norterex.PasswordStore;
import norterex.PathHandlerFactory;
import norterex.RadioPairField;
import norterex.ShellScope;
import norterex.SystemProperties;
import norterex.TextField;
import norterex.TrimmingTextField;
import norterex.ValidationException;
import norterex.WidgetFactory;

public final class SshCredentialsEditor extends ConfigurableDialog implements EditorListener, EditorChecker {

	public SshCredentialsEditor(
			@NotNull String serverName,
			@Nullable String userName,
			@Nullable String hint,
			@Nullable SshCredentials c,
			@Nullable PasswordService callbackHandler,
			@NotNull PathHandlerFactory keyLoader,
			@NotNull PasswordStore credentialStore,
			@NotNull ShellScope dialogContext) {
		super(
				67696,
				"sgSshCredentials",
				"SSH Credentials",
				buildDescription(serverName, userName),
				dialogContext);
		this.serverHost = serverName;
		this.defaultUser = userName;
		this.hint = hint;
		credentials = c;
		this.callbackHandler = callbackHandler;
		this.keyLoader = keyLoader;
		this.credentialStore = credentialStore;
		setTitle("SSH Authentication");
		getOkButton().setText("Login");
	}

	@Override
	public void editorChanged(@NotNull Editor editor) {
		updateVisibleSection();
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		if (hint != null) {
			setInfo(hint);
		}

		Composite composite = WidgetFactory.createPanel(parent);

		final GridBuilder authTypeLayout;
		{
			// The field exists only when no default user was given, pre-filled with the system
			// user name. Later methods treat userNameField being null as "use defaultUser".
			if (defaultUser == null) {
				userNameField = TextField.create("Username", composite);
				userNameField.setText(SystemProperties.userName);
			}
			authTypeField = new RadioPairField("Authentication Type", "Private Key", "Password", true, composite);
			authTypeLayout = LayoutBuilder2.centeredRow(composite).add(authTypeField).getLayout();

			authStack = new CardPanel(composite);
			{
				keyPanel = createKeySection(authStack);
				passwordPanel = createPasswordSection(authStack);
			}
			authTypeField.addChangeListener(this);
		}

		// Must run after both sections exist and before updateVisibleSection, because it sets the
		// radio value that chooses the card.
		if (credentials != null) {
			applyCredentials(credentials);
		}

		updateVisibleSection();
		bindFields();
		registerEditors(getEditorRegistrar());

		// Without a user name field, the layout is just the auth-type row above the card panel.
		if (userNameField == null) {
			LayoutBuilder builder = LayoutBuilder.create(composite);
			builder.addLayout(authTypeLayout);
			builder.newRow();
			builder.addControl((Control) authStack);
			return composite;
		} else {
			ControlRow builder = ControlRow.create(composite);
			builder.addField(userNameField);
			builder.endRow();
			builder.addLayout(authTypeLayout);
			builder.newRow();
			builder.addControl((Control) authStack);
			return composite;
		}
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		if (userNameField != null && editor == userNameField) {
			if (userNameField.getValueOrNull() == null) {
				throw new ValidationException("Please enter the user name to login.");
			}
		} else if (editor == keyFileField.getEditor()) {
			if (authStack.getCurrentCard() != keyPanel) {
				return;
			}
			Path privateKey = keyFileField.getPath();
			if (privateKey == null || !Files.isRegularFile(privateKey)) {
				throw new ValidationException();
			}
		}
	}

	@Override
	protected void setInitialFocus() {
		// Focus goes to an empty user name, else to the passphrase when a key file is already
		// chosen. Otherwise it goes to the key file or password field, depending on the selected
		// card.
		if (userNameField != null && userNameField.isEmpty()) {
			userNameField.focus();
		} else if (authTypeField.getSelectedButton()) {
			if (keyFileField.getPath() != null) {
				passphraseField.selectAll();
				passphraseField.focus();
			} else {
				keyFileField.selectAll();
				keyFileField.focus();
			}
		} else {
			passwordField.selectAll();
			passwordField.focus();
		}
	}

	@Override
	protected void hasChildShells() {
		// Does nothing while any registered editor fails its check.
		if (!isRegistryValid()) {
			return;
		}

		// When userNameField is null, defaultUser was non-null at construction.
		String userName = userNameField != null ? userNameField.getValue() : Assertions.requireNotNull(defaultUser);

		if (authStack.getCurrentCard() == keyPanel) {
			// While the key card is shown, checkEditor rejects a null or non-regular key path.
			Path privateKeyPath = Assertions.requireNotNull(keyFileField.getPath());
			credentials = SshCredentials.create(userName, serverHost, credentialStore);
			credentials.setPrivateKey(privateKeyPath);

			// The passphrase goes into a holder made for the key path, not into the credentials;
			// setPrivateKey has already cleared their password.
			CredentialHolder entry = keyLoader.createHandler(privateKeyPath);
			entry.setSecret(PasswordFieldUtil.getText(passphraseField));
			fetchPassword(entry, storePassphraseCheckBox.isChecked());
		} else {
			// setPrivateKey(null) keeps the password slot, so getPassword below returns the entry
			// that receives the typed text.
			credentials = SshCredentials.create(userName, serverHost, credentialStore);
			credentials.setPrivateKey(null);

			CredentialHolder entry = credentials.getPassword();
			entry.setSecret(PasswordFieldUtil.getText(passwordField));
			fetchPassword(entry, storePasswordCheckBox.isChecked());
		}
	}

	@NotNull
	public SshCredentials getCredentials() {
		return credentials;
	}

	/**
	 * A stored key selects the key card. Without one, the radio is set to the opposite of the
	 * password entry's enabled flag: an enabled entry sets false, which shows the password card.
	 */
	private void applyCredentials(@NotNull SshCredentials d) {
		Path privateKey = d.getPrivateKey();
		if (privateKey != null) {
			keyFileField.setPath(privateKey);

			CredentialHolder entry = keyLoader.createHandler(privateKey);
			bindSecret(entry, passphraseField, storePassphraseCheckBox);

			authTypeField.setValue(true);
		} else {
			CredentialHolder entry = d.getPassword();
			bindSecret(entry, passwordField, storePasswordCheckBox);

			authTypeField.setValue(!entry.isEnabled());
		}
	}

	/**
	 * Without persisting, the inherited confirm step runs immediately. With persisting, it runs
	 * only from the onEnabled callback of the holder's load.
	 */
	private void fetchPassword(CredentialHolder entry, boolean persist) {
		if (!persist) {
			super.hasChildShells();
			return;
		}

		entry.load(callbackHandler, new BooleanDispatcher() {
			@Override
			public void onEnabled() {
				SshCredentialsEditor.super.hasChildShells();
			}
		});
	}

	/**
	 * Top-level fields share the tracker directly, while each card gets its own assigner shared by
	 * that card's fields.
	 */
	private void bindFields() {
		if (userNameField != null) {
			userNameField.registerMnemonics(uiTracker);
		}
		authTypeField.registerMnemonics(uiTracker);

		MnemonicAssigner keyMnemonicAssigner = uiTracker.createAssigner();
		keyFileField.setMnemonicAssigner(keyMnemonicAssigner);
		passphraseField.setMnemonicAssigner(keyMnemonicAssigner);
		storePassphraseCheckBox.setMnemonicAssigner(keyMnemonicAssigner);

		MnemonicAssigner passwordMnemonicAssigner = uiTracker.createAssigner();
		passwordField.setMnemonicAssigner(passwordMnemonicAssigner);
		storePasswordCheckBox.setMnemonicAssigner(passwordMnemonicAssigner);
	}

	private Control createKeySection(Composite parent) {
		Composite composite = WidgetFactory.createPanel(parent);

		final String privateKeyFileChooserTitle = "Select Private Key File";
		keyFileField = FileChooserField.createTextChooser(
				"Private Key File",
				FileDialogLauncher.forOpening(
						null,
						new FileOpenAcceptFilter(privateKeyFileChooserTitle),
						privateKeyFileChooserTitle),
				getWindowContext(),
				composite);
		passphraseField = new TrimmingTextField("Passphrase", composite);
		storePassphraseCheckBox = new CheckBoxField("Store passphrase", composite);

		ControlRow builder = ControlRow.create(composite);
		builder.addWrapped(keyFileField);
		builder.newRow();
		builder.addControl(ControlFactory.createFormattedLabel(
				"Only private key files with OpenSSH format are supported.",
				DisplayManager.getDispatcher().getHintFont(),
				composite));
		builder.newRow();
		builder.addField(passphraseField);
		builder.newRow();
		builder.addRowWrapped(storePassphraseCheckBox);

		return composite;
	}

	private Control createPasswordSection(Composite parent) {
		Composite composite = WidgetFactory.createPanel(parent);

		passwordField = new TrimmingTextField("Password", composite);
		storePasswordCheckBox = new CheckBoxField("Store password", composite);

		ControlRow builder = ControlRow.create(composite);
		builder.addField(passwordField);
		builder.newRow();
		builder.addRowWrapped(storePasswordCheckBox);

		return composite;
	}

	private void bindSecret(CredentialHolder holder, TrimmingTextField field, CheckBoxField checkBox) {
		// The store checkbox mirrors the holder's isLocked flag.
		PasswordFieldUtil.applyEntry(field, holder);
		checkBox.setChecked(holder.isLocked());
	}

	private void registerEditors(CheckerRegistry registry) {
		if (userNameField != null) {
			registry.registerCheckingEditor(userNameField, this);
		}
		// keyFileField is registered through its inner editor, matching the comparison in
		// checkEditor.
		registry.registerCheckingEditor(authTypeField, this);
		registry.registerCheckingEditor(keyFileField.getEditor(), this);
	}

	private void updateVisibleSection() {
		// A true selection means the key card.
		authStack.showCard(authTypeField.getSelectedButton() ? keyPanel : passwordPanel);
	}

	/**
	 * For server "srv" and user "deploy", this gives "Provide the credentials for authenticating
	 * to the SSH server 'srv' as user 'deploy'."
	 */
	private static String buildDescription(@NotNull String serverName, @Nullable String userName) {
		StringBuilder sb = new StringBuilder();
		sb.append("Provide the credentials for authenticating to the SSH server '");
		sb.append(serverName);
		sb.append("'");
		if (userName != null) {
			sb.append(" as user '");
			sb.append(userName);
			sb.append("'");
		}
		sb.append('.');
		return sb.toString();
	}

	/**
	 * Null exactly when the dialog creates userNameField.
	 */
	@Nullable
	private final String defaultUser;
	@Nullable
	private final String hint;
	private final PasswordService callbackHandler;
	private final String serverHost;
	private final PathHandlerFactory keyLoader;
	@NotNull
	private final PasswordStore credentialStore;

	/**
	 * Widget fields stay null until createMainControl builds them.
	 */
	private CardPanel authStack;
	private TextField userNameField;
	private RadioPairField authTypeField;

	private FileChooserField keyFileField;
	private TrimmingTextField passphraseField;
	private CheckBoxField storePassphraseCheckBox;

	private TrimmingTextField passwordField;
	private CheckBoxField storePasswordCheckBox;

	private Control keyPanel;
	private Control passwordPanel;
	private SshCredentials credentials;
}
