/*
 * Dialog that asks how to authenticate to a DevOps server: with a personal access token, or with a
 * username plus a secret and a choice to store it. usernameFirst decides which option is laid out
 * first and selected; a username already in the ServerCredentials also selects the username
 * option. checkEditor is the registered checker for the radios and text fields, and fails until
 * the chosen option's fields are non-empty. On confirmation, hasChildShells writes the entered
 * values into the shared ServerCredentials before deferring to the superclass.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DevOpsCredentialsPage extends ConfigurableDialog implements EditorChecker {

	@NotNull private final String token;
	@NotNull private final String secretLabel;
	@Nullable private final String message;
	@Nullable private final String footnote;
	private final ServerCredentials credentials;
	private final boolean usernameFirst;
	/**
	 * Read from the credentials at construction; setInitialFocus shows it as the dialog message
	 * when it is non-null.
	 */
	private final String cachedToken;

	private TrimmingTextField tokenField;
	private RadioField usernameRadio;
	private TextField userNameField;
	private TrimmingTextField secretField;
	private CheckBoxField storeCheckBox;

	public DevOpsCredentialsPage(@NotNull String serverUrl, @NotNull String tool, boolean usernameFirst, @NotNull String token, @NotNull String secretLabel, @Nullable String message, @Nullable String footnote, @NotNull ServerCredentials credentials, @NotNull ShellScope shell) {
		super(67696, "scDevOpsCredentials", describeConnection(tool), describeCredentials(serverUrl), shell);
		this.usernameFirst = usernameFirst;
		this.token = token;
		this.secretLabel = secretLabel;
		this.message = message;
		this.footnote = footnote;
		this.credentials = credentials;
		this.cachedToken = credentials.getToken();

		setTitle("Connect to " + serverUrl);
		getOkButton().setText("Connect");
	}

	private static String describeCredentials(String serverUrl) {
		return "Provide credentials for authenticating to " + serverUrl + ".";
	}

	private static String describeConnection(String tool) {
		StringBuilder builder = new StringBuilder();
		builder.append("Connect to '");
		builder.append(tool);
		builder.append("'");
		return builder.toString();
	}

	@NotNull @Override protected Control createMainControl(@NotNull Composite parent) {
		Composite composite = WidgetFactory.createPanel(parent);
		ButtonGroup buttonGroup = new ButtonGroup();
		// "(recommended)" goes on the token option unless usernameFirst is set. In that case the
		// username option carries it and reads "username/token" instead of "username/password".
		RadioField tokenRadio = new RadioField("Authenticate with personal access token" + (usernameFirst ? "" : " (recommended)"), buttonGroup, composite);
		tokenField = new TrimmingTextField(token, composite);
		tokenField.setLimit(30);
		usernameRadio = new RadioField("Authenticate with username/" + (usernameFirst ? "token (recommended)" : "password"), buttonGroup, composite);
		userNameField = TextField.create("User Name", composite);
		secretField = new TrimmingTextField(secretLabel, composite);
		storeCheckBox = new CheckBoxField("Store " + secretLabel.toLowerCase(), composite);
		// Every input except the store checkbox is checked by this class, so a change in any of
		// them re-runs checkEditor.
		CheckerRegistry registry = getEditorRegistrar();
		registry.registerCheckingEditor(tokenRadio, this);
		registry.registerCheckingEditor(tokenField, this);
		registry.registerCheckingEditor(usernameRadio, this);
		registry.registerCheckingEditor(userNameField, this);
		registry.registerCheckingEditor(secretField, this);
		tokenRadio.addListener(uiTracker);
		tokenField.addListener(uiTracker);
		usernameRadio.addListener(uiTracker);
		userNameField.addListener(uiTracker);
		secretField.addListener(uiTracker);
		storeCheckBox.addListener(uiTracker);
		String userName = credentials.getUsername();
		// A stored username selects the username option and prefills its field.
		if (userName != null) {
			usernameRadio.notifyGroup();
			userNameField.setText(userName);
		}
		// Each radio's selection drives the enabled state of the fields under it. The store
		// checkbox follows the username option.
		EnablementBinding.bindSource(tokenRadio, new Enablable[] {EnablementBinding.createEnabler(tokenField)});
		EnablementBinding.bindSource(usernameRadio, new Enablable[] {EnablementBinding.createEnabler(userNameField), EnablementBinding.createEnabler(secretField), EnablementBinding.createEnabler(storeCheckBox)});
		// With usernameFirst, the username option is selected even when no username is stored.
		if (usernameFirst) {
			usernameRadio.notifyGroup();
		}

		GridBuilder gridBuilder = GridBuilder.create(composite);
		// Four columns: indent, labels, a label gap, then fields. Radios span all four, labeled
		// fields start at column 1, and the checkbox sits in column 3 under the fields.
		gridBuilder.addIndentColumn();
		gridBuilder.addPreferredColumn();
		gridBuilder.addLabelGapColumn();
		gridBuilder.addFillColumn();
		// Both branches add the same rows; only the order of the two option groups differs.
		if (usernameFirst) {
			gridBuilder.addSpanning(usernameRadio, gridBuilder.addRow(), 0, 1, 4);
			gridBuilder.addSmallGapRow();
			gridBuilder.addLabeled(userNameField, gridBuilder.addRow(), 1);
			gridBuilder.addSmallGapRow();
			gridBuilder.addLabeled(secretField, gridBuilder.addRow(), 1);
			gridBuilder.addSmallGapRow();
			gridBuilder.addSpanning(storeCheckBox.getControl(), gridBuilder.addRow(), 3, 1, 1);
			gridBuilder.addGapRow();
			gridBuilder.addSpanning(tokenRadio, gridBuilder.addRow(), 0, 1, 4);
			gridBuilder.addSmallGapRow();
			gridBuilder.addLabeled(tokenField, gridBuilder.addRow(), 1);
		} else {
			gridBuilder.addSpanning(tokenRadio, gridBuilder.addRow(), 0, 1, 4);
			gridBuilder.addSmallGapRow();
			gridBuilder.addLabeled(tokenField, gridBuilder.addRow(), 1);
			gridBuilder.addGapRow();
			gridBuilder.addSpanning(usernameRadio, gridBuilder.addRow(), 0, 1, 4);
			gridBuilder.addSmallGapRow();
			gridBuilder.addLabeled(userNameField, gridBuilder.addRow(), 1);
			gridBuilder.addSmallGapRow();
			gridBuilder.addLabeled(secretField, gridBuilder.addRow(), 1);
			gridBuilder.addSmallGapRow();
			gridBuilder.addSpanning(storeCheckBox.getControl(), gridBuilder.addRow(), 3, 1, 1);
		}

		if (footnote != null) {
			gridBuilder.addGapRow();
			// The footnote spans columns 1 to 3 at a width of 400 scaled by the display's DPI
			// factor, and its links are handled by UrlLinkAction.
			gridBuilder.addSpanning(ControlFactory.createLabelWithOptions(footnote, DisplayManager.getDispatcher().getLabelStyle(), 400 * WidgetUtils.getDpiFactorOf(composite), composite, new UrlLinkAction()), gridBuilder.addRow(), 1, 1, 3);
		}

		return composite;
	}

	@Override
	public void checkEditor(@NotNull Editor nc) throws ValidationException {
		// The username option clears the message, while the token option shows the constructor's
		// message if one was given. This is how the hint tracks the selected radio.
		if (usernameRadio.isChecked()) {
			setMessage(null);
			// A null from getNonEmptyText counts as missing, and the exception marks the dialog
			// invalid.
			if (userNameField.getNonEmptyText() == null) {
				throw new ValidationException();
			}

			if (secretField.getNonEmptyText() == null) {
				throw new ValidationException();
			}
		} else {
			if (message != null) {
				setMessage(message);
			}

			if (tokenField.getNonEmptyText() == null) {
				throw new ValidationException();
			}
		}

	}

	@Override
	protected void focusFirstControl() {
		// If the username is already filled, for example from stored credentials, focus goes
		// straight to the secret field.
		if (usernameRadio.isChecked()) {
			if (userNameField.getNonEmptyText() != null) {
				secretField.setFocus();
			} else {
				userNameField.setFocus();
			}
		} else {
			tokenField.setFocus();
		}
	}

	@Override
	protected void hasChildShells() {
		// If validation fails, the method returns early and neither the credentials nor the
		// superclass are touched.
		if (!isRegistryValid()) {
			return;
		}

		if (usernameRadio.isChecked()) {
			credentials.setUsername(userNameField.getText());
			// In username mode the token is cleared and the secret becomes the cached password.
			credentials.setToken(null);
			credentials.setCachedPassword(secretField.getText());
			if (!storeCheckBox.isChecked()) {
				super.hasChildShells();
				return;
			}
		} else {
			// In token mode the username and token are cleared, and the token text is kept as the
			// cached password.
			credentials.setUsername(null);
			credentials.setToken(null);
			credentials.setCachedPassword(tokenField.getText());
		}

		super.hasChildShells();
	}

	@Override
	protected void setInitialFocus() {
		super.setInitialFocus();
		if (cachedToken != null) {
			setMessage(cachedToken);
		}

	}
}
