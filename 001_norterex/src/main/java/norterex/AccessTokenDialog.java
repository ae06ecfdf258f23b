/*
 * Asks for a personal access token and, once input checks pass, puts it into the shared
 * ServerCredentials as the cached password while clearing the username and token. The constructor
 * records the token the credentials held before the dialog opened. createMainControl builds and
 * registers the token field, checkEditor decides whether input is acceptable, and hasChildShells
 * writes the result.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class AccessTokenDialog extends ConfigurableDialog implements EditorChecker {
	private final ServerCredentials settings;
	private final String originalToken;
	private TrimmingTextField tokenField;

	public AccessTokenDialog(@NotNull String serverUrl, @NotNull String title, @NotNull ServerCredentials settings, @NotNull ShellScope parent) {
		super(67696, "scDevOpsToken", connectTitle(title), tokenDescription(serverUrl), parent);
		this.settings = settings;
		this.originalToken = settings.getToken();

		this.setTitle("Connect to " + serverUrl);
		this.getLogger().setText("Connect");
	}

	@Override
	protected @NotNull Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);
		tokenField = new TrimmingTextField("Token", panel);

		// The field is 30 characters wide; longer entries scroll.
		this.tokenField.setLimit(30);

		CheckerRegistry registry = this.getEditorRegistrar();
		registry.registerCheckingEditor(this.tokenField, this);

		this.tokenField.bind(this.uiTracker);

		ControlRow.createRow(panel).add(tokenField);

		return panel;
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		// The editor argument is ignored, so whichever registered editor is checked, a null token
		// value fails validation.
		if (tokenField.getValue() == null)
			throw new ValidationException();
	}

	@Override
	protected void focusFirstControl() {
		this.tokenField.focus();
	}

	@Override
	protected void hasChildShells() {
		// Nothing is written unless every registered editor passed its check, and the superclass
		// is called only after the settings hold the new values.
		if (!isRegistryValid())
			return;
		this.settings.setUsername(null);
		this.settings.setToken(null);
		this.settings.setCachedPassword(tokenField.getNonNullValue());
		super.hasChildShells();
	}

	@Override
	protected void setInitialFocus() {
		super.setInitialFocus();

		// When the credentials held a token before the dialog opened, that token is handed to
		// setInitialMessage.
		if (originalToken != null)
			this.setInitialMessage(originalToken);
	}

	private static String tokenDescription(String serverUrl) {
		return "Provide a personal access token for authenticating to " + serverUrl + ".";
	}

	private static String connectTitle(String title) {
		return "Connect to '" + title + "'";
	}
}
