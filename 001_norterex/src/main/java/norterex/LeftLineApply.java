/*
 * Line apply action with the left flags. In the unified pane it uses unifiedLineAction with
 * unifiedLeft set, and in a side pane sideLineAction with matchSide true, but only when alignRight
 * is true.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class LeftLineApply extends LineHighlighter {
    final ApplyActions owner6;

    LeftLineApply(ApplyActions owner, ActionEvent state, Consumer handler) {
        super(owner, state, handler);
        this.owner6 = owner;
    }

    @Override
    protected @Nullable Runnable createTask(int unifiedLine) {
        return this.owner6.unifiedLineAction(unifiedLine, true, false);
    }

    @Override
    protected @Nullable Runnable createTask(int modelLine, boolean alignRight) {
        return (alignRight != false != false) ? this.owner6.sideLineAction(modelLine, true) : null;
    }
}
