package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs at most one task at a time. Submitting a task stops the one that is running, and the new
 * task waits until the running one ends. All state is guarded by this object's monitor.
 */
public final class SerialTaskRunner implements TaskScheduler {

    static final Logger2 LOG = LoggerFactory.getLogger("q.runnableExecutor.waiting");
    private final Executor executor;
    final List pending;

    @Nullable
    TaskWorker current;

    public SerialTaskRunner(@NotNull Executor executor) {
        this.pending = new ArrayList();
        this.executor = executor;
    }

    @Override
    public void submit(@NotNull Task2 task) {
        synchronized (this) {
            // When nothing is running, the task starts right away and does not go through the
            // pending list.
            if (this.current != null) {
                if (Task2.isActive(this.current.task)) {
                    this.current.stop();
                }

                // Disposes and drops the queued tasks that are still active before the new task is
                // queued behind them.
                this.purgeCancelled();
                this.pending.add(task);
            } else {
                this.startTask(task);
            }

        }
    }

    @Override
    public void cancel() {
        synchronized (this) {
            if (this.current != null && Task2.isActive(this.current.task)) {
                this.current.stop();
            }

            this.purgeCancelled();
        }
    }

    public boolean isBusy() {
        synchronized (this) {
            return this.current != null;
        }
    }

    private void purgeCancelled() {
        Iterator iterator = this.pending.iterator();

        while (iterator.hasNext()) {
            Task2 task = (Task2) iterator.next();
            // Only tasks that are still active are removed. Inactive ones stay in the list.
            if (Task2.isActive(task)) {
                if (task instanceof CleanableTask) {
                    ((CleanableTask) task).dispose();
                }

                iterator.remove();
            }
        }

    }

    /**
     * Called with the monitor held. Null leaves the runner idle, which makes isBusy false.
     */
    final void startTask(@Nullable Task2 task) {
        if (this.current != null && this.current.task instanceof CleanableTask) {
            ((CleanableTask) this.current.task).dispose();
        }

        if (task != null) {
            this.current = new TaskWorker(this, task);
            this.executor.execute(this.current);
        } else {
            this.current = null;
        }

    }
}
