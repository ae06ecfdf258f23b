package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the actions of the window menu; each call creates a new action.
 */
public interface WindowActionSource {
    /**
     * Each call returns a new action, so no state is shared between callers.
     */
    @NotNull
    Action newWindowAction();

    @NotNull
    Action openWorkTreeAction();

    @NotNull
    Action openLogAction();

    @NotNull
    Action openStandardAction();
}
