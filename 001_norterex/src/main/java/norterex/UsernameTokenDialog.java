/*
 * Asks for a user name and a token, then writes the user name into the shared ServerCredentials,
 * clears its token and keeps the entered token as the cached password. The user name field is
 * filled in from the credentials, and focus lands on the token field when a name is already
 * present.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class UsernameTokenDialog extends ConfigurableDialog implements EditorChecker {
	private final ServerCredentials settings;
	private final String originalToken;
	private TextField usernameField;
	private TrimmingTextField tokenField;

	public UsernameTokenDialog(@NotNull String serverUrl, @NotNull String title, @NotNull ServerCredentials settings, @NotNull ShellScope parent) {
		super(67696, "scDevOpsUsernameToken", connectTitle(title), credentialsDescription(serverUrl), parent);
		this.settings = settings;
		this.originalToken = settings.getToken();

		this.setTitle("Connect to " + serverUrl);
		this.getLogger().setText("Connect");
	}

	@Override
	protected @NotNull Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);
		usernameField = TextField.create("User Name", panel);
		tokenField = new TrimmingTextField("Token", panel);

		this.tokenField.setLimit(30);

		CheckerRegistry registry = this.getEditorRegistrar();
		registry.registerCheckingEditor(usernameField, this);
		registry.registerCheckingEditor(this.tokenField, this);

		usernameField.bind(uiTracker);
		tokenField.bind(uiTracker);

		String username = settings.getUsername();
		if (username != null)
			usernameField.setText(username);

		ControlRow row = ControlRow.createRow(panel);
		row.add(usernameField);
		row.nextRow();
		row.add(tokenField);

		return panel;
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		// Both fields are checked on every call, whichever editor triggered it, and a null user
		// name fails first.
		if (usernameField.getValue() == null)
			throw new ValidationException();
		if (tokenField.getValue() == null)
			throw new ValidationException();
	}

	@Override
	protected void focusFirstControl() {
		if (usernameField.getValue() != null)
			this.tokenField.focus();
		else
			this.usernameField.focus();
	}

	@Override
	protected void hasChildShells() {
		// The settings stay unchanged unless all registered editors pass.
		if (!isRegistryValid())
			return;
		this.settings.setUsername(usernameField.getNonNullValue());
		this.settings.setToken(null);
		this.settings.setCachedPassword(tokenField.getNonNullValue());
		super.hasChildShells();
	}

	@Override
	protected void setInitialFocus() {
		super.setInitialFocus();

		// The token the credentials held before the dialog opened, if any, is passed to
		// setInitialMessage.
		if (originalToken != null)
			this.setInitialMessage(originalToken);
	}

	private static String credentialsDescription(String serverUrl) {
		return "Provide username and API token for " + serverUrl + ".";
	}

	private static String connectTitle(String title) {
		return "Connect to '" + title + "'";
	}
}
