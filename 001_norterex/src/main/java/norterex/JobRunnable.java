package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs one job of a {@link TaskQueue} with the queue's progress sink and reporter, dispatches its
 * foreground task, and then counts the job as no longer pending.
 */
final class JobRunnable implements Runnable {
    final TaskQueue queue;
    final Job job;
    private final EdtExecutor dispatcher;

    JobRunnable(@NotNull TaskQueue queue, @NotNull Job job, @NotNull EdtExecutor dispatcher) {
        this.queue = queue;
        this.job = job;
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        // In finally, so a job that throws still counts as no longer pending.
        try {
            new TaskRunnable(job, queue.progressSink, queue.progressReporter, dispatcher).run();
        } finally {
            // Decremented before the queue reports its change, so the idle listener sees the
            // job as done.
            synchronized (queue) {
                queue.pendingCount -= 1;
            }
        }
    }
}
