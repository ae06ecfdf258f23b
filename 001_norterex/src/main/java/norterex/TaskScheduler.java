/*
 * Scheduler contract: submit a stoppable task, or cancel what is running and waiting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract interface TaskScheduler {

    void submit(@NotNull StoppableTask task);

    void cancel();
}
