/*
 * Dialog with a single name text field, prefilled with the original name, whose content is checked
 * on every edit and whose final text is kept for the caller after the dialog ends.
 * createMainControl builds the field through the overridable createNameField and registers the
 * dialog itself as the field's checker. checkEditor rejects a null entry, and an unchanged one
 * unless allowed, then hands the rest to the validate hook. Subclasses add their own checks in
 * validate and read the result with getNewName.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for rename dialogs.
 */
public abstract class AbstractRenameDialog extends ConfigurableDialog implements EditorChecker {
    private final String originalName;
    /**
     * When true, entering the original name unchanged passes the built-in check and still reaches
     * validate.
     */
    private final boolean allowSameName;
    /**
     * Set only in hasChildShells; null before then.
     */
    private String newName;
    private TextField nameField;

    protected AbstractRenameDialog(@NotNull String originalName,
                                   @NotNull String title,
                                   String message,
                                   String helpTopic,
                                   String descriptionHTML,
                                   @NotNull ShellScope scope) {
        // Entering the unchanged name is rejected with this constructor.
        this(originalName, title, message, helpTopic, descriptionHTML, false, scope);
    }

    protected AbstractRenameDialog(@NotNull String originalName,
                                   @NotNull String title,
                                   String message,
                                   String helpTopic,
                                   String descriptionHTML,
                                   boolean allowSameName,
                                   @NotNull ShellScope scope) {
        super(268437616, title, helpTopic, descriptionHTML, scope);
        this.originalName = originalName;
        this.allowSameName = allowSameName;
        this.setTitle(message);
        this.getLogger().setText("Rename");
    }

    @Override
    @NotNull
    protected final Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        // The field comes from createNameField, so a subclass override decides its type and
        // initial text before it is registered for checking.
        this.nameField = this.createNameField(this.originalName, panel);
        this.getEditorRegistrar().registerCheckingEditor(this.nameField, this);
        this.nameField.setMnemonics(this.uiTracker);
        LayoutBuilder2.centered(panel).addFilled(this.nameField);
        return panel;
    }

    @Override
    public final void checkEditor(@NotNull Editor current) throws ValidationException {
        if (current == this.nameField) {
            String enteredName = this.getEnteredName();
            // Example: with original "a.txt" and entry "a.txt", allowSameName false throws and
            // true runs validate; "b.txt" always runs validate; a null entry always throws.
            if (enteredName != null && (!this.originalName.equals(enteredName) || this.allowSameName)) {
                this.validate(enteredName, this.originalName);
            } else {
                throw new ValidationException();
            }
        }

    }

    @Override
    protected void hasChildShells() {
        // Captured before super.hasChildShells(), which may dispose the field; after a cancel,
        // getNewName() stays null.
        this.newName = this.nameField.getTextOrNull();
        super.hasChildShells();
    }

    /**
     * Protected and declared to throw ValidationException, so a subclass can derive the entered
     * name differently or reject it here.
     */
    protected String getEnteredName() throws ValidationException {
        return this.nameField.getTextOrNull();
    }

    /**
     * Does no checking by default; throwing ValidationException marks the entry invalid. Called
     * only with a non-null entered name.
     */
    protected void validate(@NotNull String enteredName, @NotNull String originalName) throws ValidationException {
    }

    protected TextField createNameField(String name, Composite panel) {
        TextField field = TextField.create("Name", panel);
        field.setText(name);
        return field;
    }

    public final String getNewName() {
        return this.newName;
    }
}
