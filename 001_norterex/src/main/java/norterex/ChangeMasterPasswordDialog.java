/*
 * Dialog that either changes the master password of a PasswordStoreFile, which needs the current
 * one, or sets a new one. Two radio fields pick the mode. Because both radios are bound to this
 * listener, editorChanged reruns updateControlStates so the current-password field and the hint
 * label follow the choice. checkEditor checks only the new and retyped fields while the user
 * types. hasChildShells captures both values and verifies the current password against the store.
 * A failed check clears and refocuses the current field and starts the ShellShaker. Callers read
 * the results through getCurrentPassword and getNewPassword.
 */
package norterex;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangeMasterPasswordDialog extends ConfigurableDialog implements EditorListener, EditorChecker {
    /**
     * Started from hasChildShells when the current password fails verification; it is built around
     * this dialog in the constructor.
     */
    private final ShellShaker bindings;
    private final PasswordStoreFile store;
    private RadioField changeCheckbox;
    private TrimmingTextField currentPasswordEditor;
    private TrimmingTextField newPasswordEditor;
    private TrimmingTextField retypePasswordEditor;
    private Control hintLabel;
    /**
     * Cached result of store.hasPassword(). It is null until the first updateControlStates call,
     * so the store is asked only once per dialog.
     */
    private Boolean storeEnabled;
    /**
     * Set in hasChildShells: the current field's text in change mode, null in set mode.
     */
    private String currentPassword;
    private String newPassword;

    /**
     * The blank-field sentence is chosen only when supportsEmptyPassword accepts the empty string;
     * otherwise the text asks for the new password twice.
     */
    private static String getHelpText(PasswordStoreFile store) {
        String result = "To change the master password, enter the current one.";
        if (supportsEmptyPassword(store)) {
            result = result + " To go without a master password, leave the new field blank.";
        } else {
            result = result + " Then enter the new master password two times.";
        }
        return result;
    }

    // The store accepts an empty password if checking the cipher with "" does not fail.
    private static boolean supportsEmptyPassword(PasswordStoreFile store) {
        boolean result = false;
        try {
            store.checkCipher("");
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public ChangeMasterPasswordDialog(PasswordStoreFile store, @NotNull ShellScope parentScope) {
        super(268437616, "scMasterPasswordChange", "Change or reset the master password", getHelpText(store), VcsIconCache.getSafeIcon(), parentScope);
        this.bindings = new ShellShaker(this);
        this.store = store;
        this.setTitle(PasswordTexts.getChangeMasterPasswordTitle());
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // Only the two new-password fields are checked here; the current password is verified in
        // hasChildShells() instead, because checking it costs a store lookup.
        if (editor == this.newPasswordEditor || editor == this.retypePasswordEditor) {
            // The cipher check runs before the comparison, so a new password the store rejects is
            // reported on either field before any mismatch, with the exception's message passed
            // through.
            String newPassword = this.newPasswordEditor.getNonNullValue();

            try {
                this.store.checkCipher(newPassword);
            } catch (Exception e) {
                throw new ValidationException("Password could not be verified. Details: " + e.getMessage());
            }

            String retypedPassword = this.retypePasswordEditor.getNonNullValue();
            if (!Objects.equals(newPassword, retypedPassword)) {
                // A shorter retype gets a message-less exception; an equal or longer but different
                // one gets the mismatch text. Example: new "abcd" with retype "ab" takes the first
                // branch, retype "abce" the second.
                if (retypedPassword.length() < newPassword.length()) {
                    throw new ValidationException();
                }

                throw new ValidationException("The entered new passwords do not match.");
            }
        }

    }

    @Override
    public void editorChanged(@NotNull Editor editor) {
        this.updateControlStates();
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite container = WidgetFactory.createPanel(parent);
        ButtonGroup group = new ButtonGroup();
        this.changeCheckbox = new RadioField("Change master password", group, container);
        this.changeCheckbox.notifyGroup();
        RadioField setCheckbox = new RadioField("Set new master password", group, container);
        this.currentPasswordEditor = new TrimmingTextField("Current Master Password", container);
        this.hintLabel = ControlFactory.createLabel("When setting a new master password, all stored passwords and passphrases will be lost and need to be re-entered when required!", DisplayManager.getDispatcher().getDefaultFont(), 400 * WidgetUtils.getDpiFactorOf(container), container);
        // updateControlStates sets its real state a few lines later, from the selected mode.
        this.hintLabel.setEnabled(false);
        Control newPasswordFields = this.createNewPasswordFields(container);
        this.changeCheckbox.bind(this);
        setCheckbox.bind(this);
        // Registration and the first updateControlStates must come after every field and the hint
        // label exist, because both use them.
        this.registerEditors(this.getEditorRegistrar());
        this.updateControlStates();
        this.changeCheckbox.bind(uiTracker);
        setCheckbox.bind(uiTracker);
        this.currentPasswordEditor.bind(uiTracker);
        this.newPasswordEditor.bind(uiTracker);
        this.retypePasswordEditor.bind(uiTracker);
        GridBuilder builder = GridBuilder.create(container);
        builder.reset();
        builder.setMargins();
        builder.setSpacing();
        builder.setPadding();
        builder.nextRow();
        builder.addGap();
        builder.nextRow();
        builder.addSeparator();
        builder.nextRow();
        builder.addGap();
        builder.nextRow();
        builder.addSeparator();
        builder.nextRow();
        builder.add(this.changeCheckbox, 0, 0, 1, 4);
        builder.addField(this.currentPasswordEditor, 2, 1);
        builder.add(setCheckbox, 4, 0, 1, 4);
        builder.add(this.hintLabel, 6, 1, 1, 3);
        builder.add(newPasswordFields, 8, 0, 1, 4);
        return container;
    }

    @Override
    protected void focusFirstControl() {
        // Text already in the current field puts focus there; an empty current field sends focus
        // to the new-password field.
        if (this.currentPasswordEditor.hasText()) {
            this.currentPasswordEditor.focus();
        } else {
            this.newPasswordEditor.focus();
        }

    }

    @Override
    protected void hasChildShells() {
        this.currentPassword = this.changeCheckbox.isChecked() ? this.currentPasswordEditor.getNonNullValue() : null;
        this.newPassword = this.newPasswordEditor.getNonNullValue();
        // On failure the dialog stays open with the current field emptied; only a valid current
        // password hands control to the superclass.
        if (!this.isCurrentPasswordValid()) {
            this.currentPasswordEditor.setValue((String) null);
            this.currentPasswordEditor.focus();
            this.bindings.start();
        } else {
            super.hasChildShells();
        }

    }

    @Nullable
    public String getCurrentPassword() {
        return this.currentPassword;
    }

    /**
     * Null until hasChildShells has run; afterwards it is the new field's text in both modes,
     * possibly empty.
     */
    public String getNewPassword() {
        return this.newPassword;
    }

    private Control createNewPasswordFields(Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        this.newPasswordEditor = new TrimmingTextField("New Master Password", panel);
        this.retypePasswordEditor = new TrimmingTextField("Retype New Master Password", panel);
        ControlRow row = ControlRow.create(panel);
        row.add(this.newPasswordEditor);
        row.addGap();
        row.add(this.retypePasswordEditor);
        return panel;
    }

    private boolean isCurrentPasswordValid() {
        // An empty current field counts as valid without asking the store. Text is checked
        // whichever radio is selected, and any exception from checkPassword counts as invalid.
        if (!this.currentPasswordEditor.hasText()) {
            return true;
        } else {
            String currentPassword = this.currentPasswordEditor.getNonNullValue();

            try {
                return this.store.checkPassword(currentPassword);
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * checkEditor passes the change radio without a check, so only the two new-password fields can
     * fail validation.
     */
    private void registerEditors(CheckerRegistry registrar) {
        registrar.registerCheckingEditor(this.changeCheckbox, this);
        registrar.registerCheckingEditor(this.newPasswordEditor, this);
        registrar.registerCheckingEditor(this.retypePasswordEditor, this);
    }

    private void updateControlStates() {
        if (this.storeEnabled == null) {
            try {
                // A store that fails to answer is treated as having a password, so the current
                // field stays usable in change mode.
                this.storeEnabled = this.store.hasPassword();
            } catch (IOException | GeneralSecurityException e) {
                this.storeEnabled = true;
            }
        }

        boolean changeMode = this.changeCheckbox.isChecked();
        // Example: change mode on a store without a password disables the current field; set mode
        // also disables it and enables the hint label.
        this.currentPasswordEditor.setEnabled2(changeMode && this.storeEnabled);
        this.hintLabel.setEnabled(!changeMode);
    }
}
