/*
 * Block apply action. In the unified pane it uses unifiedBlockAction with only unifiedRight set;
 * in a side pane it uses sideBlockAtLineAction with matchSide false, and only when alignRight is
 * false.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class RightBlockApply extends LineHighlighter {
    final ApplyActions owner7;

    RightBlockApply(ApplyActions owner, ActionEvent event, Consumer call) {
        super(owner, event, call);
        this.owner7 = owner;
    }

    @Override
    protected @Nullable Runnable createTask(int unifiedLine) {
        return this.owner7.unifiedBlockAction(unifiedLine, false, true);
    }

    @Override
    protected @Nullable Runnable createTask(int modelLine, boolean alignRight) {
        return alignRight ? null : this.owner7.sideBlockAtLineAction(modelLine, false);
    }
}
