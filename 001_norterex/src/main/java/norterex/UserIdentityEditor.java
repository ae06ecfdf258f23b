/*
 * Builds a two-row panel with full-name and email fields and validates each as it is edited,
 * registering itself as the checker for both. createControl must run before getValue, setValues or
 * setValidationEnabled, since those use the fields it creates. Turning validation off both skips
 * the checks and disables the fields.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserIdentityEditor implements EditorChecker {
    private TextField fullNameField;
    private TextField emailField;

    @NotNull
    public static String fullNameLabel() {
        return "Full Name";
    }

    @NotNull
    public static String emailLabel() {
        return "Git Email";
    }

    public UserIdentityEditor() {
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // A null field text passes. A name containing < or > fails with a message, and an email
        // that StringUtils.isEmailAddress rejects fails without one.
        if (this.validationEnabled) {
            String name;
            if (editor == this.fullNameField) {
                name = this.fullNameField.getTextOrNull();
                if (name != null && !this.isValidName(name)) {
                    throw new ValidationException("User name must not contain < or >.");
                }
            } else if (editor == this.emailField) {
                name = this.emailField.getTextOrNull();
                if (name != null && !StringUtils.isEmailAddress(name)) {
                    throw new ValidationException();
                }
            }

        }
    }

    @NotNull
    public Control createControl(@NotNull CheckerRegistry registry, @NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        this.fullNameField = TextField.create(fullNameLabel(), panel);
        this.emailField = TextField.create(emailLabel(), panel);
        // Both fields join one assigner before assign() runs, so their mnemonics are chosen
        // together.
        MnemonicAssigner mnemonics = MnemonicAssigner.create();
        this.fullNameField.setMnemonics(mnemonics);
        this.emailField.setMnemonics(mnemonics);
        mnemonics.assign();
        ControlRow row = ControlRow.create(panel);
        row.add(this.fullNameField);
        row.nextRow();
        row.add(this.emailField);
        registry.registerCheckingEditor(this.fullNameField, this);
        registry.registerCheckingEditor(this.emailField, this);
        return panel;
    }

    /**
     * Starts true; checkEditor reads it on each check.
     */
    private boolean validationEnabled = true;

    public Pair getValue() {
        return new Pair(this.fullNameField.getText(), this.emailField.getText());
    }

    public void setValues(@Nullable String fullName, @Nullable String email) {
        this.fullNameField.setText(fullName);
        this.emailField.setText(email);
    }

    public void setValidationEnabled(boolean enabled) {
        this.validationEnabled = enabled;
        this.fullNameField.setEnabled(enabled);
        this.emailField.setEnabled(enabled);
    }

    private boolean isValidName(String name) {
        // Example: "Ann <a>" is rejected and "Ann" is accepted.
        return !StringUtils.containsChar(name, '<') && !StringUtils.containsChar(name, '>');
    }
}
