/*
 * Asks the user for a host's secret token in a dialog and remembers it in a TokenStore.
 * obtainToken returns the stored token without a dialog when one exists and no token was passed.
 * Otherwise it opens the panel, which pre-fills the given token, rejects a null field value and
 * copies the entered value into token on close. The value is then stored under the host.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SecretTokenPanel extends ConfigurableDialog implements EditorChecker {
	private final String secretToken;
	private TrimmingTextField tokenField;
	private String token;

	public static String obtainToken(@NotNull String host, @NotNull String title, @NotNull String label, @NotNull String context, @Nullable String secretToken, @NotNull TokenStore tokenStore, @NotNull ShellScope baseScope) throws CancelledException4 {
		if (host == null) {
			throwNullViolation(0);
		}

		if (title == null) {
			throwNullViolation(1);
		}

		if (label == null) {
			throwNullViolation(2);
		}

		if (context == null) {
			throwNullViolation(3);
		}

		if (tokenStore == null) {
			throwNullViolation(4);
		}

		if (baseScope == null) {
			throwNullViolation(5);
		}

		SecretEntry credentials = tokenStore.findToken(host);
		// Passing a non-null secretToken forces the dialog even when a token is stored. With a
		// stored entry and a null secretToken, the stored description is returned directly.
		if (credentials != null && secretToken == null) {
			return credentials.getDescription();
		} else {
			SecretTokenPanel dialog = (SecretTokenPanel)BlockingLoader.getResult(() -> {
				return new SecretTokenPanel(title, label, context, secretToken, baseScope);
			});
			// A null result from BlockingLoader is handled as the user cancelling.
			if (dialog == null) {
				throw new CancelledException4();
			} else {
				String result = dialog.token;
				tokenStore.storeToken(host, result);
				return result;
			}
		}
	}

	private SecretTokenPanel(@NotNull String title, @NotNull String label, @NotNull String context, @Nullable String secretToken, @NotNull ShellScope baseScope) {
		if (title == null) {
			throwNullViolation(6);
		}

		if (label == null) {
			throwNullViolation(7);
		}

		if (context == null) {
			throwNullViolation(8);
		}

		if (baseScope == null) {
			throwNullViolation(9);
		}

		super(67696, "scSecretToken", label, context, baseScope);
		this.secretToken = secretToken;
		this.setTitle(title);
		this.getLogger().setText("Connect");
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		if (parent == null) {
			throwNullViolation(10);
		}

		Composite layout = WidgetFactory.createPanel(parent);
		this.tokenField = new TrimmingTextField("Token", layout);
		// The field is 30 characters wide; longer entries scroll.
		this.tokenField.setLimit(30);
		this.getEditorRegistrar().registerCheckingEditor(this.tokenField, this);
		this.tokenField.addListener3(this.uiTracker);
		ControlRow.create(layout).add(this.tokenField);
		if (layout == null) {
			throwNullViolation(11);
		}

		return layout;
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		if (editor == null) {
			throwNullViolation(12);
		}

		// This check is registered against tokenField in createMainControl, so a null field value
		// fails validation.
		if (this.tokenField.getValue() == null) {
			throw new ValidationException();
		}
	}

	@Override
	protected void focusFirstControl() {
		this.tokenField.focus();
	}

	@Override
	protected void hasChildShells() {
		// Copied before the base call so that obtainToken can read dialog.token once the dialog
		// has returned, without touching the field.
		this.token = this.tokenField.getNonNullValue();
		super.hasChildShells();
	}

	@Override
	protected void setInitialFocus() {
		super.setInitialFocus();
		// Pre-fills the field with the token passed to obtainToken, if any.
		if (this.secretToken != null) {
			this.tokenField.setValue(this.secretToken);
		}

	}

	// ordinal 11 reports a null return value, the others a null argument
	private static void throwNullViolation(int ordinal) {
		String message = String.format(ordinal != 11 ? "Argument %s for @NotNull parameter must not be null" : "@NotNull method must not return null", ordinal != 11 ? switch (ordinal) {
			case 1, 7 -> "1";
			case 2, 8 -> "2";
			case 3 -> "3";
			case 4 -> "5";
			case 5 -> "6";
			case 9 -> "4";
			default -> "0";
		} : "0");
		throw ordinal != 11 ? new IllegalArgumentException(message) : new IllegalStateException(message);
	}
}
