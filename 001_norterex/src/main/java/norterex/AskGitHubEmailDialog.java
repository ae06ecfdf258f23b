package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the email address to use for GitHub. GithubNoreplyAction checks the input through this
 * dialog, remembers a GitHub noreply address and closes the dialog.
 */
final class AskGitHubEmailDialog extends ConfigurableDialog implements EditorChecker {
	/**
	 * The address as of the last check of the field.
	 */
	@Nullable
	String email;
	private TextField emailField;

	AskGitHubEmailDialog(@Nullable String email, @NotNull ShellScope scope) {
		super(67696, "scGitHubEmail", "GitHub Email", "Enter the email address to use for GitHub.", scope);
		this.email = email;
	}

	@Override
	protected @NotNull Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);
		this.emailField = TextField.create(UserIdentityEditor.emailLabel(), panel);
		// Starts with the address passed to the constructor, which may be null.
		this.emailField.setText(this.email);
		getEditorRegistrar().registerCheckingEditor(this.emailField, this);
		ControlRow.createRow(panel).add(this.emailField);
		return panel;
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		// Stored before the check, so email holds the last input even when that input is invalid.
		this.email = this.emailField.getTextOrNull();
		if (!StringUtils.isEmailAddress(this.email)) {
			throw new ValidationException();
		}
	}

	@Override
	protected void focusFirstControl() {
		this.emailField.focus();
	}

	/**
	 * Runs the check of the field again, which also takes over the entered address.
	 */
	void validateInput() {
		// Goes through the registry again, so afterwards isInputValid reflects the field's current
		// text.
		onSelectionChanged();
	}

	boolean isInputValid() {
		// Reflects the last check; call validateInput first so the latest text is included.
		return isRegistryValid();
	}
}
