package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps the job of a BackgroundOperation: whatever the job's outcome, the operation's delayed
 * start is cancelled and its stop callbacks run on the UI thread after the job's own UI task.
 */
final class CompletionJob implements Job {
    private final Job job;
    private final BackgroundOperation operation;

    CompletionJob(@NotNull Job job, @NotNull BackgroundOperation operation) {
        this.job = job;
        this.operation = operation;
    }

    @Nullable
    @Override
    public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
        EdtTask result;
        boolean cancelled;
        try {
            // Only cancellation is caught here. Any other exception from the job leaves this
            // method, and then no UI task with the stop callbacks is returned.
            result = job.run(progress, flag);
            cancelled = false;
        }
        catch (CancelledException4 e) {
            result = null;
            cancelled = true;
        }

        final EdtTask uiTask = result;
        final boolean wasCancelled = cancelled;
        return scope -> {
            // The delayed start is cancelled before the job's own UI task runs.
            operation.cancelTimer();
            try {
                if (uiTask != null) {
                    uiTask.runInEdt(scope);
                }
            }
            finally {
                operation.finish(wasCancelled);
            }
        };
    }
}
