/*
 * Menu action that deletes a fixed list of comments after the user confirms. open builds a
 * DeleteActionFactory, which creates one action per comment. execute hands the list to
 * CommentUtils.confirmDelete, and the DeleteCallback it passes calls the service's deleteAll with
 * this action's context.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommentDeleteAction extends Action {
    @NotNull
    final RepoPaths context;
    private final List comments;
    final CommentService service;
    private final DateFormatProvider formatter;
    private final ShellScope owner;

    /**
     * True when at least one comment is not yet deleted. An empty list gives false.
     */
    public static boolean canDelete(@NotNull List<CommentRow> comments) {
        if (comments.isEmpty()) {
            return false;
        }
        for (CommentRow comment : comments) {
            if (!comment.isDeleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The repository may be null here. The factory then offers no label and no menu item.
     */
    public static void open(@Nullable Point point, @NotNull LogWindowSelection selection, @NotNull LazyMenu menu, @NotNull CommentService service, @NotNull DateFormatFactory formats, @NotNull ShellScope owner) {
        RepositoryInfo repo = selection.getRepositoryOrNull();
        CommentMenuHelper.addCommentActions(point, selection, menu, new DeleteActionFactory(repo, service, formats, owner), false, formats);
    }

    public CommentDeleteAction(@NotNull RepoPaths context, @NotNull List comments, @NotNull CommentService service, @NotNull DateFormatProvider formatter, @NotNull ShellScope owner) {
        this.context = context;
        this.comments = comments;
        this.service = service;
        this.formatter = formatter;
        this.owner = owner;
        // Default text only. DeleteActionFactory replaces it with the menu text.
        this.setText(UiStrings.ellipsize("Delete"));
    }

    @Override
    protected void execute() {
        this.deleteComments(this.comments);
    }

    private void deleteComments(List comments) {
        // The callback keeps the original list, so deleteAll receives every comment given to the
        // constructor, including ones already marked deleted. Only the dialog text is based on the
        // filtered copy.
        CommentUtils.confirmDelete(comments, this.formatter, new DeleteCallback(this, comments), this.owner);
    }
}
