package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Mirror of RightBlockApply: applies a whole block from the left. In the split view it acts only
 * when alignRight is true.
 */
class ForwardLineHighlighter extends LineHighlighter {
    final ApplyActions owner8;

    ForwardLineHighlighter(ApplyActions owner, ActionEvent event, Consumer call) {
        super(owner, event, call);
        this.owner8 = owner;
    }

    @Override
    protected @Nullable Runnable createTask(int unifiedLine) {
        // In the unified view, whether there is a task depends only on the owner; a null result
        // means none.
        return this.owner8.unifiedBlockAction(unifiedLine, true, false);
    }

    @Override
    protected @Nullable Runnable createTask(int modelLine, boolean alignRight) {
        // A null task means this line offers no action.
        return alignRight ? this.owner8.sideBlockAtLineAction(modelLine, true) : null;
    }
}
