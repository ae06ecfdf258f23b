package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An apply action of a diff panel that works at the caret of the focused view: the unified view,
 * or one side of the split view. It is enabled while there is something to apply there. With a
 * runner, the task is handed to it instead of being run at once.
 */
abstract class LineHighlighter extends Action {
    private final ApplyActions owner;
    @Nullable
    private final Consumer runner;

    protected LineHighlighter(@NotNull ApplyActions owner, @NotNull ActionEvent event, @Nullable Consumer runner) {
        this.owner = owner;
        this.runner = runner;
        setActionId(event);
    }

    /**
     * The task at the given line of the unified view, or null.
     */
    @Nullable
    protected abstract Runnable createTask(int unifiedLine);

    /**
     * The task at the given line of the split view, or null. alignRight is true when the line is
     * one of the left side.
     */
    @Nullable
    protected abstract Runnable createTask(int modelLine, boolean alignRight);

    @Override
    protected boolean isEnabled() {
        // The task is built only to test for it and is then dropped; execute builds it again.
        return createTaskAtCaret() != null;
    }

    @Override
    protected void execute() {
        // Built anew, because the caret may have moved since isEnabled; a null task does nothing.
        Runnable task = createTaskAtCaret();
        if (task == null) {
            return;
        }
        if (runner != null) {
            runner.accept(task);
        } else {
            task.run();
        }
    }

    @Nullable
    private Runnable createTaskAtCaret() {
        // Checked in the order unified, left, right; the first focused view decides.
        if (owner.unifiedSide.isFocused()) {
            return createTask(owner.unifiedSide.getCurrentLine());
        }
        if (owner.leftSide.isFocused()) {
            return createTask(owner.leftSide.getCurrentLine(), true);
        }
        if (owner.rightSide.isFocused()) {
            return createTask(owner.rightSide.getCurrentLine(), false);
        }
        return null;
    }
}
