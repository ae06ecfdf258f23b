/*
 * Builds the Edit entries of the comment context menu, labelled by the service's description.
 * Unlike ReplyActionFactory it asks the service nothing before offering an item. Whether editing
 * is allowed is decided in the EditCommentAction constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EditActionFactory implements CommentActionProvider {
    final RepositoryInfo repo;
    final CommentService service;

    EditActionFactory(RepositoryInfo repo, CommentService service) {
        this.repo = repo;
        this.service = service;
    }

    @Override
    @Nullable
    public String getSelectionLabel(@NotNull CommentRow node) {
        // No repository means no label.
        return this.repo != null ? this.service.getDescription(this.repo, node) : null;
    }

    @Override
    public Action createMenuItem(@NotNull String text, @NotNull CommentRow comment, @NotNull RefNodeInfo refInfo, @NotNull LogWindowSelection selection) {
        // Without a repository no item is created.
        if (this.repo == null) {
            return null;
        } else {
            // The repository serves as the RepoPaths context for the action.
            EditCommentAction action = new EditCommentAction(this.repo, comment, this.service);
            action.setText(text);
            return action;
        }
    }

    @Override
    public String getName() {
        return "Edit";
    }

    @Override
    public String formatName(String name) {
        // "Edit " is prefixed to the name, then ellipsized.
        return UiStrings.ellipsize("Edit " + name);
    }
}
