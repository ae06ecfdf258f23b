/*
 * Dialog that collects the text of a review comment in a Markdown editor. Its three factories
 * differ only in help key, title, description and button label for adding, replying and editing.
 * The text lives in a field: setInitialFocus copies it into the editor after the superclass runs,
 * and hasChildShells copies the editor's text back before delegating, after which getText returns
 * it. The dialog registers itself as the editor's checker, and validation fails while the editor
 * reports null text.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.Icons;

final class ReviewCommentDialog extends ConfigurableDialog implements EditorChecker {
    private final MarkdownEditorPanel editor = new MarkdownEditorPanel();

    /**
     * Carries the text between dialog and caller. It is null until setText or hasChildShells
     * stores a value, and getText throws IllegalStateException while it is null.
     */
    private String text;

    public static ReviewCommentDialog newAddDialog(@NotNull WindowPlacementProvider placerProvider, @NotNull ShellScope scope) {
        if (placerProvider == null) throwNotNull(0);
        if (scope == null) throwNotNull(1);
        return new ReviewCommentDialog("sgReviewCommentAdd", "Add Comment", "Add comment", "Enter the text of the comment.", "Add", placerProvider, scope);
    }

    public static ReviewCommentDialog newReplyDialog(@NotNull WindowPlacementProvider placerProvider, @NotNull ShellScope scope) {
        if (placerProvider == null) throwNotNull(2);
        if (scope == null) throwNotNull(3);
        return new ReviewCommentDialog("sgReviewCommentReply", "Reply To Comment", "Reply to selected comment", "Enter the text of the comment.", "Reply", placerProvider, scope);
    }

    public static ReviewCommentDialog newEditDialog(@NotNull WindowPlacementProvider placerProvider, @NotNull ShellScope scope) {
        if (placerProvider == null) throwNotNull(4);
        if (scope == null) throwNotNull(5);
        return new ReviewCommentDialog("sgReviewCommentEdit", "Edit Comment", "Edit comment", "Enter the text of the comment.", "Edit", placerProvider, scope);
    }

    private ReviewCommentDialog(@NotNull String helpKey, String title, String description, String insufficientInputMessage, String label, @NotNull WindowPlacementProvider placerProvider, @NotNull ShellScope scope) {
        // The super call runs before the null checks, so the superclass receives its arguments
        // unchecked. title is not passed up here but applied through setTitle.
        super(268437616, helpKey, description, insufficientInputMessage, Icons.getAddCommentImage(), scope);
        if (helpKey == null) throwNotNull(6);
        if (placerProvider == null) throwNotNull(7);
        if (scope == null) throwNotNull(8);
        // All three dialog kinds share the placement key "review.comment" and the values 560 and
        // 500.
        setPlacer("review.comment", 560, 500, placerProvider);
        setTitle(title);
        getAffirmButton().setText(label);
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        if (parent == null) throwNotNull(9);

        // The editor's control is created on the given parent and wired to the dialog's uiTracker.
        // This dialog is then registered as its EditorChecker.
        Control control = editor.createControl(parent, "Text");
        editor.setHandler(this.uiTracker);
        editor.registerEditor(getEditorRegistrar(), this);

        if (control == null) throwNotNull(10);
        return control;
    }

    @Override
    public void checkEditor(@NotNull Editor context) throws ValidationException {
        if (context == null) throwNotNull(11);
        // Only null text fails; an empty string passes this check.
        if (editor.getText() == null) {
            throw new ValidationException();
        }
    }

    @Override
    protected void hasChildShells() {
        // Reads the editor before the superclass runs, because getText reads this field and not
        // the editor.
        this.text = editor.getText();
        super.hasChildShells();
    }

    @Override
    protected void setInitialFocus() {
        // The superclass runs first. The stored text then replaces the editor content, so a value
        // given to setText beforehand becomes the initial text.
        super.setInitialFocus();
        editor.setText(this.text);
    }

    @Override
    protected void focusFirstControl() {
        editor.focus();
    }

    @NotNull
    public String getText() {
        String retval = this.text;
        if (retval == null) throwNotNull(12);
        return retval;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Indices 10 and 12 are return checks and throw IllegalStateException. The others name a
     * parameter position: 1 for each factory's scope, 5 and 6 for the constructor's placer and
     * scope, and 0 otherwise.
     */
    private static void throwNotNull(int index) {
        RuntimeException exception;
        String message;
        switch (index) {
            case 10:
            case 12:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
        }
        Object param = null;
        switch (index) {
            case 1:
            case 3:
            case 5:
                param = "1";
                break;
            case 7:
                param = "5";
                break;
            case 8:
                param = "6";
                break;
            case 10:
            case 12:
                break;
            default:
                param = "0";
                break;
        }
        Object[] args;
        switch (index) {
            case 10:
            case 12:
                args = new Object[]{};
                break;
            default:
                args = new Object[]{param};
        }
        String finalMsg = String.format(message, args);
        switch (index) {
            case 10:
            case 12:
                exception = new IllegalStateException(finalMsg);
                break;
            default:
                exception = new IllegalArgumentException(finalMsg);
        }
        throw exception;
    }
}
