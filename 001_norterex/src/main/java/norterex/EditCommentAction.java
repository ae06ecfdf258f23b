/*
 * Menu action that opens the service's editor for one comment in a given context. open registers
 * an EditActionFactory with CommentMenuHelper, and execute calls the service's edit.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EditCommentAction extends Action {
    @NotNull
    private final RepoPaths context;
    private final CommentRow comment;
    private final CommentService service;

    public static void open(@Nullable Point point, @NotNull LogWindowSelection selection, @NotNull LazyMenu menu, @NotNull CommentService service, @NotNull DateFormatFactory formats) {
        RepositoryInfo repo = selection.getRepositoryOrNull();
        // Passes true for the flag where the delete menu passes false.
        CommentMenuHelper.addCommentActions(point, selection, menu, new EditActionFactory(repo, service), true, formats);
    }

    public EditCommentAction(@NotNull RepoPaths context, @NotNull CommentRow comment, @NotNull CommentService service) {
        this.context = context;
        this.comment = comment;
        this.service = service;
        this.setText(UiStrings.ellipsize("Edit"));
        // Only AbstractComment rows are checked. They are enabled just when isAuthored is true,
        // and other rows keep the default enabled state.
        if (comment instanceof AbstractComment) {
            boolean authored = ((AbstractComment) comment).isAuthored();
            this.setEnabled(authored);
        }
    }

    public EditCommentAction(@NotNull CommentService service, @NotNull String text, @NotNull SourceSelection selection, @NotNull CommentRow comment) {
        // The context comes from the selection's source. The given text replaces the default
        // label.
        this(selection.getSource(), comment, service);
        this.setText(text);
    }

    @Override
    protected void execute() {
        this.service.edit(this.context, this.comment);
    }
}
