/*
 * Inner-line apply action with the right flags. In the unified pane it uses unifiedInnerLineAction
 * with unifiedRight set; in a side pane it uses sideInnerLineAction with matchSide false, only
 * when alignRight is false.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class RightInnerLineApply extends LineHighlighter {
    final ApplyActions owner3;

    RightInnerLineApply(ApplyActions owner, ActionEvent attachment, Consumer onDispose) {
        super(owner, attachment, onDispose);
        this.owner3 = owner;
    }

    @Override
    protected Runnable createTask(int unifiedLine) {
        return this.owner3.unifiedInnerLineAction(unifiedLine, false, true);
    }

    @Override
    protected @Nullable Runnable createTask(int modelLine, boolean alignRight) {
        return alignRight ? null : this.owner3.sideInnerLineAction(modelLine, false);
    }
}
