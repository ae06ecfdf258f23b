/*
 * Task run with a stop flag; isActive treats any non-cancellable task as active and otherwise asks
 * isRunnable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract interface StoppableTask {

    String getName();

    void run2(@NotNull Flag flag) throws CancelledException4;

    static boolean isActive(StoppableTask task) {
        return !(task instanceof CancellableTask) || ((CancellableTask) task).isRunnable();
    }
}
