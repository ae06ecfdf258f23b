package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Applies the selection toward the right. In the split view it acts only when alignRight is true,
 * taking the selection of the left pane.
 */
class CenterLineHighlighter extends LineHighlighter {
    final ApplyActions owner9;

    CenterLineHighlighter(ApplyActions owner, ActionEvent event, Consumer call) {
        super(owner, event, call);
        this.owner9 = owner;
    }

    @Override
    protected @Nullable Runnable createTask(int unifiedLine) {
        // In the unified view it always acts, whatever the line.
        return this.owner9.unifiedSelectionAction(true);
    }

    @Override
    protected @Nullable Runnable createTask(int modelLine, boolean alignRight) {
        // Null means the split view does nothing here.
        return alignRight ? this.owner9.sideSelectionAction(true) : null;
    }
}
