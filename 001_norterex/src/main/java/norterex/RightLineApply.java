/*
 * Line apply action with the right flags. In the unified pane it uses unifiedLineAction with
 * unifiedRight set; in a side pane it uses sideLineAction with matchSide false, only when
 * alignRight is false.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class RightLineApply extends LineHighlighter {
    final ApplyActions owner5;

    RightLineApply(ApplyActions owner, ActionEvent state, Consumer handler) {
        super(owner, state, handler);
        this.owner5 = owner;
    }

    @Override
    protected @Nullable Runnable createTask(int unifiedLine) {
        return this.owner5.unifiedLineAction(unifiedLine, false, true);
    }

    @Override
    protected @Nullable Runnable createTask(int modelLine, boolean alignRight) {
        return alignRight ? null : this.owner5.sideLineAction(modelLine, false);
    }
}
