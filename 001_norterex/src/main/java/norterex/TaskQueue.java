/*
 * Sends Jobs and plain Runnables to a RunnableQueue built on the given Executor, and tells
 * TaskQueueListeners when work starts and when the queue has gone idle. scheduleFor counts the job
 * in pendingCount under this object's lock. It then runs the start notification and sets dirty on
 * the display thread, and only after that enqueues a JobRunnable bound to a dispatcher.
 * TaskQueueIdleListener reacts to queue changes and fires finish once pendingCount is zero and
 * dirty is set. pendingCount and dirty are package-private so that listener can read and reset
 * them.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaskQueue implements TaskSubmitter {
    final ProgressSink progressSink;
    final TaskCancelFlag progressReporter;
    private final List listeners = new ArrayList();
    private final EdtExecutor dispatcher;
    private final RunnableQueue executor;
    /**
     * Read and changed under this queue's monitor; scheduleFor adds one per job.
     */
    int pendingCount;
    /**
     * Set on the display thread when a job is scheduled; TaskQueueIdleListener clears it after an
     * idle check.
     */
    boolean dirty;

    @Nullable
    public static Job unwrapTask(@NotNull Runnable taskRunnable) {
        // Only runnables built by scheduleFor are JobRunnables; anything given to submit(Runnable)
        // yields null.
        if (taskRunnable instanceof JobRunnable) {
            JobRunnable jobRunnable = (JobRunnable)taskRunnable;
            return jobRunnable.job;
        }
        return null;
    }

    public TaskQueue(@NotNull Executor executor, @NotNull ProgressSink source, @NotNull TaskCancelFlag progress, @NotNull EdtExecutor dispatcher) {
        this.progressSink = source;
        this.progressReporter = progress;
        this.dispatcher = dispatcher;
        this.executor = new RunnableQueue(executor, new TaskQueueIdleListener(this));
    }

    @Override
    public void submit(@NotNull Job job) {
        this.scheduleFor(null, job);
    }

    public void submit(@NotNull Runnable r) {
        // Plain runnables skip pendingCount and the start notification.
        this.executor.enqueue(r, false, true);
    }

    public void scheduleFor(@Nullable ShellScope shellScope, @NotNull Job job) {
        synchronized (this) {
            pendingCount += 1;
        }
        // syncExec waits for the listeners, so start is always signalled before the job is
        // enqueued and can run.
        DisplayManager.syncExec(() -> {
            notifyStarted();
            dirty = true;
        });
        // A shell scope gets its own AlwaysAliveDispatcher; otherwise the queue's shared
        // dispatcher is used.
        EdtExecutor viaShellScope = shellScope != null ?
                new AlwaysAliveDispatcher(shellScope) : this.dispatcher;
        this.executor.enqueue(new JobRunnable(this, job, viaShellScope), false, true);
    }

    public void addListener(@NotNull TaskQueueListener listener) {
        listeners.add(listener);
    }

    public boolean isEmpty() {
        return this.executor.isEmpty();
    }

    public void dispose() {
        this.executor.dispose();
    }

    /**
     * Returns the runnable currently running without removing anything.
     */
    @Nullable
    public Runnable getCurrent() {
        return this.executor.getCurrent();
    }

    @NotNull
    public List getPending() {
        return this.executor.getPending();
    }

    private void notifyStarted() {
        for (Object listener : listeners) {
            ((TaskQueueListener) listener).start();
        }
    }

    final void notifyFinished() {

        for (Object listener : listeners) {
            ((TaskQueueListener) listener).finish();
        }
    }

    private static ProgressSink wrapSource( ProgressSink source ) {
        if (!SubProgress.DEBUG_PROGRESS) {
            return source;
        }
        return new ProgressValidator(source);
    }
}
