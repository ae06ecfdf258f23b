package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Called by GitExecutable before each Git command it runs, e.g. to verify the executable first.
 */
public interface GitExecutionHook {
    /**
     * Throws Cancellation to keep the command from running.
     */
    void executeCommand(@NotNull GitExecutable gitExecutable) throws Cancellation;
}
