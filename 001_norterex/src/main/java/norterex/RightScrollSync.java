package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies the inner-line change of the right side to the left side at the caret.
 */
class RightScrollSync extends ScrollSyncTask {
    final CompareModel model;

    RightScrollSync(@NotNull CompareModel model, @NotNull ActionEvent actionEvent, @NotNull SidePane pane, @NotNull ManagedPanel managedPanel) {
        this.model = model;
        // The field is assigned before the superclass constructor runs, so it is already set
        // should that constructor use it.
        super(actionEvent, pane, managedPanel);
    }

    @Override
    @Nullable
    protected Runnable createRunnable(int line, int column) {
        // The right pane is the source and the left pane the target of the applied change.
        return AbstractApplyInnerLineAction.create(this.model.rightPane, this.model.leftPane, line, column);
    }
}
