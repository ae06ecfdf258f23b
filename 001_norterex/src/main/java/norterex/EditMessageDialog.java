/*
 * Shows a dialog for editing a commit message inside a supplied CommitMessagePanel. The
 * constructor stores the starting text, createMainControl builds the panel and loads that text
 * into it, and hasChildShells copies the panel's text back into message, which getMessage returns.
 * Before hasChildShells runs, getMessage still returns the constructor's text.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class EditMessageDialog extends ConfigurableDialog {

    private final CommitMessagePanel messageEditor;
    /**
     * Holds the starting text until hasChildShells replaces it with the edited one.
     */
    private String message;

    public EditMessageDialog(@NotNull String message, @NotNull CommitMessagePanel messagePanel, @NotNull String title, @NotNull String headline, @NotNull String description, @NotNull WindowPlacementProvider placer, @NotNull ShellScope shellScope) {
        super(268437616, "sgRebaseInteractiveMessage", headline, description, shellScope);
        this.message = message;
        messageEditor = messagePanel;
        setTitle(title);
        setPlacer("rebase.interactive.editMessage", 600, placer);
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Control control = messageEditor.createPanel(null, false, parent);
        messageEditor.registerWith(getEditorRegistrar());
        messageEditor.addChangeListener(uiTracker);
        messageEditor.setMessage(message);
        return control;
    }

    @Override
    protected void hasChildShells() {
        message = messageEditor.getMessage();
        super.hasChildShells();
    }

    public String getMessage() {
        return message;
    }
}
