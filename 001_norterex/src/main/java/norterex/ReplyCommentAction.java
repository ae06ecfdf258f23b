/*
 * Menu action that starts a reply to one comment through the service. open registers a
 * ReplyActionFactory, which has already checked canReply. execute calls the service's reply with
 * the stored context and comment.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ReplyCommentAction extends Action {
    @NotNull
    private final RepoPaths context;
    private final CommentRow comment;
    private final CommentService service;

    public static void open(@Nullable Point point, @NotNull LogWindowSelection selection, @NotNull LazyMenu menu, @NotNull CommentService service, @NotNull DateFormatFactory formats) {
        RepositoryInfo repo = selection.getRepositoryOrNull();
        CommentMenuHelper.addCommentActions(point, selection, menu, new ReplyActionFactory(repo, service), true, formats);
    }

    /**
     * No enabled-state check here, unlike EditCommentAction. The factory gates items through
     * canReply instead.
     */
    public ReplyCommentAction(@NotNull RepoPaths context, @NotNull CommentRow comment, @NotNull CommentService service) {
        this.context = context;
        this.comment = comment;
        this.service = service;
        this.setText(UiStrings.ellipsize("Reply"));
    }

    public ReplyCommentAction(@NotNull CommentService service, @NotNull String text, @NotNull SourceSelection selection, @NotNull CommentRow comment) {
        // The context comes from the selection's source. The given text replaces the default
        // label.
        this(selection.getSource(), comment, service);
        this.setText(text);
    }

    @Override
    protected void execute() {
        this.service.reply(this.context, this.comment);
    }
}
