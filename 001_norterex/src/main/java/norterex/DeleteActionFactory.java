/*
 * Builds the Delete entries of the comment context menu. For each comment it supplies a label from
 * the service and a CommentDeleteAction that deletes just that comment. A null repository disables
 * both.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DeleteActionFactory implements CommentActionProvider {
    final RepositoryInfo repo;
    final CommentService service;
    final DateFormatFactory provider;
    final ShellScope owner;

    DeleteActionFactory(RepositoryInfo repo, CommentService service, DateFormatFactory provider, ShellScope owner) {
        this.repo = repo;
        this.service = service;
        this.provider = provider;
        this.owner = owner;
    }

    @Override
    @Nullable
    public String getSelectionLabel(@NotNull CommentRow node) {
        // No repository means no label.
        return this.repo != null ? this.service.getDescription(this.repo, node) : null;
    }

    @Override
    @Nullable
    public Action createMenuItem(@NotNull String text, @NotNull CommentRow comment, @NotNull RefNodeInfo refInfo, @NotNull LogWindowSelection selection) {
        if (this.repo == null) {
            return null;
        } else {
            // Each menu item deletes exactly one comment, wrapped in a singleton list. The
            // action's formatter comes from the factory's getDefaultFileName.
            CommentDeleteAction action = new CommentDeleteAction(this.repo, Collections.singletonList(comment), this.service, this.provider.getDefaultFileName(), this.owner);
            action.setText(text);
            return action;
        }
    }

    @Override
    public String getName() {
        return "Delete";
    }

    @Override
    public String formatName(String name) {
        // The word "Delete" is prefixed to the given name before ellipsizing, so the name
        // "comment" gives the ellipsized "Delete comment".
        return UiStrings.ellipsize("Delete " + name);
    }
}
