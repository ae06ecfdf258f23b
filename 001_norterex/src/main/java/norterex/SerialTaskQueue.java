/*
 * Runs submitted tasks one at a time on an executor. While current is set, submit raises the
 * running task's stop flag if it is still active, drops the active pending tasks and appends the
 * new one; each TaskWorker, when it exits, starts the head of pending or clears current. For
 * example, submitting A on an idle queue runs A; submitting B during A stops A and queues B, which
 * starts when A's run returns. All of this state is guarded by the queue's own monitor, which
 * TaskWorker also locks.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SerialTaskQueue implements TaskScheduler {

    /**
     * Used by TaskWorker.stop to log a stack trace at debug level.
     */
    static final Logger2 LOG = Log.getLogger("q.runnableExecutor.waiting");
    private final Executor executor;
    /**
     * Thread priority for running the tasks, or 0 to leave the executor's thread as it is.
     */
    private final int priority;
    /**
     * Waiting tasks in FIFO order; TaskWorker takes the next one from the front.
     */
    final List pending;

    @Nullable
    TaskWorker current;

    /**
     * The task that the runnable handed to the executor runs, or null for a runnable of another
     * kind.
     */
    @Nullable
    public static StoppableTask getTaskOf(@NotNull Runnable runnable) {
        if (runnable instanceof PriorityWorker) {
            return ((PriorityWorker) runnable).worker.task;
        }
        return runnable instanceof TaskWorker ? ((TaskWorker) runnable).task : null;
    }

    public SerialTaskQueue(@NotNull Executor executor) {
        this(executor, 0);
    }

    /**
     * @param priority thread priority while a task runs, e.g. Thread.NORM_PRIORITY
     */
    public SerialTaskQueue(@NotNull Executor executor, int priority) {
        this.pending = new ArrayList();
        this.executor = executor;
        this.priority = priority;
    }

    @Override
    public void submit(@NotNull StoppableTask task) {
        synchronized (this) {
            if (this.current != null) {
                if (StoppableTask.isActive(this.current.task)) {
                    this.current.stop();
                }

                // Removes every pending task that isActive still reports as active, so only the
                // new task and the tasks that are no longer runnable remain.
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
            if (this.current != null && StoppableTask.isActive(this.current.task)) {
                this.current.stop();
            }

            this.purgeCancelled();
        }
    }

    /**
     * Cancels one task: stops it if it is running, or drops it if it still waits.
     */
    public void cancel(@NotNull StoppableTask task) {
        synchronized (this) {
            // The running task is only signalled here; it is disposed later, in startTask, when
            // its worker hands over.
            if (this.current != null && this.current.task == task) {
                if (StoppableTask.isActive(task)) {
                    this.current.stop();
                }
            } else if (this.pending.remove(task) && task instanceof CleanableTask) {
                ((CleanableTask) task).dispose();
            }
        }
    }

    public boolean isBusy() {
        synchronized (this) {
            return this.current != null;
        }
    }

    /**
     * Callers hold the queue lock. Drops each pending task for which isActive is true and disposes
     * those that are CleanableTasks; tasks that report not runnable stay in the list.
     */
    private void purgeCancelled() {
        Iterator iterator = this.pending.iterator();

        while (iterator.hasNext()) {
            StoppableTask task = (StoppableTask) iterator.next();
            if (StoppableTask.isActive(task)) {
                if (task instanceof CleanableTask) {
                    ((CleanableTask) task).dispose();
                }

                iterator.remove();
            }
        }

    }

    /**
     * Called with the lock held. Disposes the outgoing current task if it is a CleanableTask, then
     * starts a fresh worker for task, or marks the queue idle when task is null.
     */
    final void startTask(@Nullable StoppableTask task) {
        if (this.current != null && this.current.task instanceof CleanableTask) {
            ((CleanableTask) this.current.task).dispose();
        }

        if (task != null) {
            this.current = new TaskWorker(this, task);
            // A priority above zero wraps the worker so that the executor thread runs at that
            // priority for this task only.
            this.executor.execute(this.priority > 0 ? new PriorityWorker(this.current, this.priority) : this.current);
        } else {
            this.current = null;
        }

    }

    /**
     * Runs a worker with the given thread priority and restores the thread's own priority after.
     */
    private static final class PriorityWorker implements Runnable {
        final TaskWorker worker;
        private final int priority;

        PriorityWorker(@NotNull TaskWorker worker, int priority) {
            this.worker = worker;
            this.priority = priority;
        }

        @Override
        public void run() {
            Thread thread = Thread.currentThread();
            int previous = thread.getPriority();
            thread.setPriority(this.priority);
            try {
                this.worker.run();
            } finally {
                // Restored even when the task throws, so the executor thread goes back to its
                // earlier priority.
                thread.setPriority(previous);
            }
        }
    }
}
