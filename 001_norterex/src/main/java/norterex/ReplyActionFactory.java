/*
 * Builds the Reply entries of the comment context menu. A label or item is offered only when there
 * is a repository and the service's canReply accepts the comment. Each item is a
 * ReplyCommentAction for that single comment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ReplyActionFactory implements CommentActionProvider {
    final RepositoryInfo repo;
    final CommentService service;

    ReplyActionFactory(RepositoryInfo repo, CommentService service) {
        this.repo = repo;
        this.service = service;
    }

    @Override
    @Nullable
    public String getSelectionLabel(@NotNull CommentRow node) {
        // The label is also null when canReply refuses, which keeps it consistent with
        // createMenuItem.
        if (this.repo != null && this.service.canReply(this.repo, node)) {
            return this.service.getDescription(this.repo, node);
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public Action createMenuItem(@NotNull String text, @NotNull CommentRow comment, @NotNull RefNodeInfo refInfo, @NotNull LogWindowSelection selection) {
        // The same two checks as for the label, so an item exists only where a label does.
        if (this.repo != null && this.service.canReply(this.repo, comment)) {
            ReplyCommentAction action = new ReplyCommentAction(this.repo, comment, this.service);
            action.setText(text);
            return action;
        } else {
            return null;
        }
    }

    @Override
    public String getName() {
        return "Reply";
    }

    @Override
    public String formatName(String name) {
        // "Reply " is prefixed to the name, then ellipsized.
        return UiStrings.ellipsize("Reply " + name);
    }
}
