package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Combo of the squash dialog listing the possible authors of the squashed commit, each shown with
 * its date as the dialog formats it.
 */
final class AuthorshipField extends ChoiceField {
    private final SquashDialog dialog;

    AuthorshipField(@NotNull SquashDialog dialog, @NotNull String label, @NotNull Composite parent) {
        super(label, parent, true);
        this.dialog = dialog;
    }

    @Override
    @NotNull
    protected String formatItem(@NotNull Object item) {
        // Every item of this combo must be a PersonIdent2, or the cast fails.
        return dialog.formatAuthor((PersonIdent2) item);
    }
}
