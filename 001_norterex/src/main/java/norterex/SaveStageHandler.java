package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Implementations report the save's outcome through the callback, not through a return value.
 */
public  interface SaveStageHandler {
    /**
     * Begins a save; the result comes back through the given callback.
     */
    void saveStage(boolean indexFromFile, boolean indexAndWorkingTree, ShellScope shell, @NotNull IndexSaveCallback callback);
}
