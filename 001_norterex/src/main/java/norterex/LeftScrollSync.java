package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies the inner-line change of the left side to the right side at the caret.
 */
class LeftScrollSync extends ScrollSyncTask {
    final CompareModel model;

    LeftScrollSync(@NotNull CompareModel model, @NotNull ActionEvent actionEvent, @NotNull SidePane pane, @NotNull ManagedPanel managedPanel) {
        this.model = model;
        super(actionEvent, pane, managedPanel);
    }

    @Override
    @Nullable
    protected Runnable createRunnable(int line, int column) {
        // The left pane is the source and the right pane the target; null when nothing can be
        // applied at this position.
        return AbstractApplyInnerLineAction.create(this.model.leftPane, this.model.rightPane, line, column);
    }
}
