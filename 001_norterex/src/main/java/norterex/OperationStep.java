package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One step of an operation. run returns a boolean result, and a step starts enabled until a
 * subclass calls disable.
 */
public abstract class OperationStep {
    /**
     * Package-private, so other classes in this package can read it directly.
     */
    boolean enabled = true;

    public abstract boolean run(@NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener,
                                @NotNull ProgressSink progress, @NotNull Flag stop) throws GitException;

    protected final void disable() {
        this.enabled = false;
    }
}
