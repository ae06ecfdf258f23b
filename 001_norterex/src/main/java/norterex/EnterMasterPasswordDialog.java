/*
 * Asks for the master password in a single field, with an optional formatted hint beside it, and
 * leaves acceptance to the subclass's validatePassword. The same check runs while editing, in
 * checkEditor, and again in hasChildShells, which stores the field's text. A rejected password
 * clears and refocuses the field and starts the ShellShaker instead of calling the superclass.
 * getPassword returns the stored text afterwards.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base dialog asking for the master password; subclasses decide validity through validatePassword,
 * which both live validation and hasChildShells() call.
 */
abstract class EnterMasterPasswordDialog extends StandardDialog implements EditorChecker {
    private final ShellShaker bindings = new ShellShaker(this);
    private final String hint;
    private TrimmingTextField passwordEditor;
    private String password;

    protected abstract boolean validatePassword(@NotNull String password);

    protected EnterMasterPasswordDialog(@Nullable String hint, @NotNull ShellScope parentScope) {
        super(67696, "scMasterPasswordEnter", "Enter the master password", "A stored password or passphrase has been requested from the password store.", VcsIconCache.getSafeIcon(), parentScope);
        this.hint = hint;
        this.setTitle(PasswordTexts.getCategoryTitle());
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // The assertion requires that this checker is used for the password field only.
        Assertions.assertTrue(editor == this.passwordEditor);
        String password = this.passwordEditor.getNonNullValue();
        if (!this.validatePassword(password)) {
            // A rejected password raises a message-less exception.
            throw new ValidationException();
        }
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite container = WidgetFactory.createPanel(parent);
        this.passwordEditor = new TrimmingTextField("Master Password", container);
        ControlRow row = ControlRow.create(container);
        row.add(this.passwordEditor);
        if (this.hint != null) {
            row.addGap();
            row.add(ControlFactory.createFormattedLabel(this.hint, DisplayManager.getDispatcher().getDefaultFont(), container));
        }

        return container;
    }

    @Override
    protected void hasChildShells() {
        // The text is stored even when it is rejected, so getPassword returns the last attempt; it
        // is null only before this runs.
        this.password = this.passwordEditor.getNonNullValue();
        if (!this.validatePassword(this.password)) {
            this.passwordEditor.setValue((String) null);
            this.passwordEditor.focus();
            this.bindings.start();
        } else {
            super.hasChildShells();
        }

    }

    @NotNull
    public String getPassword() {
        return this.password;
    }
}
