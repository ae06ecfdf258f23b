/*
 * Dialog for choosing an initial master password or choosing to use none, with an optional extra
 * hint at the bottom. Two radio fields select the mode, and editorChanged reruns
 * updateControlStates. In password mode that enables the two password fields and the
 * case-sensitivity note; otherwise it enables the no-password warning for databasePath.
 * checkEditor validates the two fields while the user types. hasChildShells records what
 * getPassword returns, where an empty string means no master password.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreateMasterPasswordDialog extends ConfigurableDialog implements EditorListener, EditorChecker {
    /**
     * Optional text. When non-null it gets its own row after a separator at the end of the layout.
     */
    private final String hint;
    /**
     * Used only to build the no-password warning label.
     */
    private final Path databasePath;
    private TrimmingTextField passwordEditor;
    private TrimmingTextField retypeEditor;
    private RadioField storeCheckbox;
    private RadioField noPasswordCheckbox;
    private Control hintLabel;
    private Control caseSensitiveLabel;
    private String password;

    public CreateMasterPasswordDialog(@Nullable String hint, Path databasePath, @NotNull ShellScope parentScope) {
        super(67696, "scMasterPasswordCreate", PasswordTexts.getMasterPasswordDescription(), PasswordTexts.getMasterPasswordExplanation(), VcsIconCache.getSafeIcon(), parentScope);
        this.hint = hint;
        this.databasePath = databasePath;
        this.setTitle(PasswordTexts.getMasterPasswordTitle());
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // Each field has its own rule. The first needs a value. The retype needs a value, must be
        // at least as long, and must then match.
        if (editor == this.passwordEditor) {
            if (this.passwordEditor.getValue() == null) {
                throw new ValidationException("Please enter a master password. To not use a master password, select the option '" + PasswordTexts.getNoMasterPasswordLabel() + "'.");
            }
        } else if (editor == this.retypeEditor) {
            String retypedPassword = this.retypeEditor.getValue();
            if (retypedPassword == null) {
                throw new ValidationException("Please retype the master password to catch typos.");
            }

            String password = this.passwordEditor.getNonNullValue();
            // A shorter retype raises a message-less exception before the equality test. Example:
            // password "secret" with retype "sec" stops here, while "secreT" reaches the mismatch
            // message.
            if (retypedPassword.length() < password.length()) {
                throw new ValidationException();
            }

            if (!Objects.equals(password, retypedPassword)) {
                throw new ValidationException("The entered passwords do not match.");
            }
        }

    }

    @Override
    public void editorChanged(@NotNull Editor editor) {
        this.updateControlStates();
        // Only the two radios are bound to this listener, so this runs on mode changes; selecting
        // password mode moves focus into the password field.
        if (this.storeCheckbox.isChecked()) {
            this.passwordEditor.focus();
        }

    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite container = WidgetFactory.createPanel(parent);
        ButtonGroup group = new ButtonGroup();
        this.storeCheckbox = new RadioField(PasswordTexts.getUseMasterPasswordLabel(), group, container);
        this.noPasswordCheckbox = new RadioField(PasswordTexts.getNoMasterPasswordLabel(), group, container);
        this.passwordEditor = new TrimmingTextField(PasswordTexts.getMasterPasswordLabel(), container);
        this.retypeEditor = new TrimmingTextField(PasswordTexts.getRetypeLabel(), container);
        int dpiFactor = WidgetUtils.getDpiFactorOf(container);
        this.caseSensitiveLabel = ControlFactory.createLabel("This master password is case-sensitive and should contain lowercase and uppercase characters, digits and other characters. Longer passwords are in general more secure than shorter ones.", DisplayManager.getDispatcher().getDefaultFont(), 300 * dpiFactor, container);
        this.hintLabel = ControlFactory.createLabel(PasswordTexts.getNoMasterPasswordWarning(this.databasePath), DisplayManager.getDispatcher().getDefaultFont(), 400 * dpiFactor, container);
        this.storeCheckbox.notifyGroup();
        this.storeCheckbox.bind(this);
        this.noPasswordCheckbox.bind(this);
        // Registration and the first updateControlStates need every field and label created above,
        // since updateControlStates touches all of them.
        this.registerEditors(this.getEditorRegistrar());
        this.updateControlStates();
        this.storeCheckbox.bind(uiTracker);
        this.noPasswordCheckbox.bind(uiTracker);
        this.passwordEditor.bind(uiTracker);
        this.retypeEditor.bind(uiTracker);
        GridBuilder builder = GridBuilder.create(container);
        builder.reset();
        builder.setMargins();
        builder.setSpacing();
        builder.setPadding();
        builder.nextRow();
        builder.addGap();
        builder.nextRow();
        builder.addGap();
        builder.nextRow();
        builder.addGap();
        builder.nextRow();
        builder.addSeparator();
        builder.nextRow();
        builder.addGap();
        builder.nextRow();
        builder.add(this.storeCheckbox, 0, 0, 1, 4);
        builder.addField(this.passwordEditor, 2, 1);
        builder.addField(this.retypeEditor, 4, 1);
        builder.add(this.caseSensitiveLabel, 6, 3);
        builder.add(this.noPasswordCheckbox, 8, 0, 1, 4);
        builder.add(this.hintLabel, 10, 1, 1, 3);
        // The hint row is added only when a hint was passed; its row index comes from nextRow
        // instead of a fixed number.
        if (this.hint != null) {
            builder.addSeparator();
            int unchainedRow = builder.nextRow();
            builder.add(ControlFactory.createLabel(this.hint, DisplayManager.getDispatcher().getDefaultFont(), 400 * dpiFactor, container), unchainedRow, 0, 1, 4);
        }

        return container;
    }

    @Override
    protected void focusFirstControl() {
        this.passwordEditor.focus();
    }

    @Override
    protected void hasChildShells() {
        // No-password mode yields "" rather than null, so after this runs getPassword has a value
        // in either mode.
        this.password = this.storeCheckbox.isChecked() ? this.passwordEditor.getNonNullValue() : "";
        super.hasChildShells();
    }

    /**
     * Holds null until hasChildShells has run.
     */
    @NotNull
    public String getPassword() {
        return this.password;
    }

    private void registerEditors(CheckerRegistry registrar) {
        // checkEditor has no rule for the no-password radio, so only the two text fields can fail.
        registrar.registerCheckingEditor(this.noPasswordCheckbox, this);
        registrar.registerCheckingEditor(this.passwordEditor, this);
        registrar.registerCheckingEditor(this.retypeEditor, this);
    }

    private void updateControlStates() {
        boolean hasPassword = this.storeCheckbox.isChecked();
        if (hasPassword) {
            this.passwordEditor.setEnabled2(true);
            this.retypeEditor.setEnabled2(true);
        } else {
            this.retypeEditor.setEnabled2(false);
            this.passwordEditor.setEnabled2(false);
        }

        this.caseSensitiveLabel.setEnabled(hasPassword);
        this.hintLabel.setEnabled(!hasPassword);
    }
}
