/*
 * Inner-line apply action with the left flags. In the unified pane it requests
 * unifiedInnerLineAction with unifiedLeft set; in a side pane it requests sideInnerLineAction with
 * matchSide true.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class LeftInnerLineApply extends LineHighlighter {
    final ApplyActions owner4;

    LeftInnerLineApply(ApplyActions owner, ActionEvent settings, Consumer destination) {
        super(owner, settings, destination);
        this.owner4 = owner;
    }

    @Override
    protected Runnable createTask(int unifiedLine) {
        return this.owner4.unifiedInnerLineAction(unifiedLine, true, false);
    }

    @Override
    protected @Nullable Runnable createTask(int modelLine, boolean alignRight) {
        // alignRight != false != false evaluates to alignRight, so only alignRight == true yields
        // a task.
        return (alignRight != false != false) ? this.owner4.sideInnerLineAction(modelLine, true) : null;
    }
}
