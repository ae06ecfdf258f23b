/*
 * Runs code on the UI thread. Each of the two factories wraps DisplayManager.syncExec, passing
 * either a disposal condition or a control along with the runnable.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface UiThreadExecutor {

    void executeInUiThread(@NotNull Runnable runnable);

    static UiThreadExecutor forHost(@NotNull DisposalCondition disposalCondition) {
        return (Runnable r) -> DisplayManager.syncExec(r, disposalCondition);
    }

    static UiThreadExecutor forControl(@NotNull Control control) {
        return (Runnable r) -> DisplayManager.syncExec(r, control);
    }
}
