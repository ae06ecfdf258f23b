/*
 * An action that hands its Runnable to a Consumer when executed, and is enabled only while that
 * Runnable is non-null. The short constructor uses DiffPanel.immediateRunner as the Consumer.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RunnableAction2 extends Action {
    private final Consumer action;
    private final Runnable runnable;

    RunnableAction2(String caption, @NotNull Consumer action, @Nullable Runnable onAction) {
        super(caption);
        this.action = action;
        this.runnable = onAction;
        // refreshState runs only after both fields are assigned, so the isEnabled check it may
        // reach sees the final runnable.
        refreshState();
    }

    RunnableAction2(String caption, @Nullable Runnable runnable) {
        this(caption, DiffPanel.immediateRunner, runnable);
    }

    @Override
    protected boolean isEnabled() {
        return (runnable != null);
    }

    @Override
    protected void execute() {
        action.accept(runnable);
    }
}
