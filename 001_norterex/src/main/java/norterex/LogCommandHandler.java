/*
 * Handles dropping commits in the commit graph view on top of AbstractDropTarget. The drop target
 * is whatever the view's container has selected, and dragging depends only on the view's current
 * scope. accepts and filterChanged apply the same guards: nothing happens while a command is
 * running or when the selection lacks state or detail. Otherwise, they pass the repository from
 * the state and the executor from the detail to canDrop or drop.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogCommandHandler extends AbstractDropTarget {
    final RevisionViewModel settings;
    final CommitGraphView presenter;

    LogCommandHandler(CommitGraphView presenter, ActionOptions handler, MoveSquashCommitAction columns, DropMenuBuilder rows, boolean enabled, EnvironmentAction listeners, RevisionViewModel history) {
        super(handler, columns, rows, enabled, listeners);
        this.presenter = presenter;
        settings = history;
    }

    @Override
    @Nullable
    protected CommitGraph resolveTarget(@NotNull RepoPaths data) {
        // The data argument is not consulted; the target is the container's current selection,
        // which may be null.
        return presenter.container.getSelection();
    }

    @Override
    protected boolean isDraggable(@NotNull CommitNode commit) {
        // The commit itself is ignored; every commit is draggable exactly when the view's scope is
        // in REQUIRED_REFS.
        return BranchActionSet.REQUIRED_REFS.contains(presenter.graphState.scope);
    }

    @Override
    public boolean accepts(@NotNull List sources, @NotNull List targets, @NotNull CommitNode commit, boolean copy) {
        // Drops are refused while a command is in progress, so a drop never overlaps a running
        // operation.
        if (presenter.resources.isProcessingCommand()) {
            return false;
        } else {
            SelectionContext selection = settings.getSelectionState();
            // Both parts are required, because the repository comes from the state and the
            // executor from the detail.
            if (selection.state != null && selection.detail != null) {
                return canDrop(sources, targets, commit, copy, selection.state.getRepository(), selection.detail.getExecutor());
            } else {
                return false;
            }
        }
    }

    @Override
    public void filterChanged(@NotNull List sources, @NotNull List targets, @NotNull CommitNode commit, boolean copy) {
        if (presenter.resources.isProcessingCommand()) {
            return;
        }

        SelectionContext selection = settings.getSelectionState();
        if (selection.state != null && selection.detail != null) {
            drop(sources, targets, commit, copy, selection.state.getRepository(), selection.detail.getExecutor());
        }
    }

}
