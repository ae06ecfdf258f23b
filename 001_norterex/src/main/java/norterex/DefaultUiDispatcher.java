/*
 * Implements UiDispatcher through DisplayManager: runLater goes through syncExec, runBackground
 * through asyncExec, and pause and resume only check the calling thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DefaultUiDispatcher implements UiDispatcher {

    public void pause() {
        DisplayManager.checkSwtThread();
    }

    public void runLater(Runnable task) {
        DisplayManager.syncExec(task);
    }

    public void runBackground(@NotNull Runnable task) {
        DisplayManager.asyncExec(task);
    }

    public void resume() {
        DisplayManager.checkNotSwtThread();
    }

}
