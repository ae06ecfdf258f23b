package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies the line of the left side to the right side at the caret.
 */
class ModeScrollSync extends ScrollSyncTask {
    final CompareModel model;

    ModeScrollSync(@NotNull CompareModel model, @NotNull ActionEvent actionEvent, @NotNull SidePane pane, @NotNull ManagedPanel managedPanel) {
        this.model = model;
        super(actionEvent, pane, managedPanel);
    }

    @Override
    @Nullable
    protected Runnable createRunnable(int line, int column) {
        // The column is ignored. The line is always applied from the left pane to the right pane.
        return AbstractApplyLineAction.create(line, this.model.leftPane, this.model.rightPane);
    }
}
