package norterex;

import org.jetbrains.annotations.NotNull;

public  interface SaveStarter {
    /**
     * Begins a save; the result comes back through the given callback.
     */
    void start(boolean indexFromFile, boolean indexAndWorkingTree, ShellScope shell, @NotNull IndexSaveCallback callback);
}
