package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Mirror of CenterLineHighlighter: applies the selection toward the left. In the split view it
 * acts only when alignRight is false, taking the selection of the right pane.
 */
class BackwardLineHighlighter extends LineHighlighter {
    final ApplyActions owner10;

    BackwardLineHighlighter(ApplyActions owner, ActionEvent event, Consumer call) {
        super(owner, event, call);
        this.owner10 = owner;
    }

    /**
     * In the unified view the line number is ignored and the left-ward selection action is always
     * returned.
     */
    @Override
    protected @Nullable Runnable createTask(int unifiedLine) {
        return this.owner10.unifiedSelectionAction(false);
    }

    @Override
    protected @Nullable Runnable createTask(int modelLine, boolean alignRight) {
        // Returns null when alignRight is true, so only the right pane's selection is applied
        // toward the left.
        return alignRight ? null : this.owner10.sideSelectionAction(false);
    }
}
