/*
 * Wraps one scheduled LogTask as a CleanableTask. run2 executes it under the scheduler's lock with
 * a combined cancellation flag and logs its start and finish. It turns cancellation into a warning
 * and a GitException into an error shown through the scheduler's callbacks. dispose signals the
 * latch that schedule returned.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ScheduledRefreshTask
implements CleanableTask {
    final BooleanLatch result;
    final int taskId;
    final LogTask task;
    final ProgressSink context;
    final Flag monitor;
    final boolean cancellable;
    final GraphRefreshScheduler scheduler;

    ScheduledRefreshTask(GraphRefreshScheduler scheduler, BooleanLatch result, int taskId, LogTask task, ProgressSink sink, Flag monitor, boolean cancellable) {
        this.scheduler = scheduler;
        this.result = result;
        this.taskId = taskId;
        this.task = task;
        this.context = sink;
        this.monitor = monitor;
        this.cancellable = cancellable;
    }

    @Override
    public void dispose() {
        this.result.signal();
    }

    @Override
    public String getName() {
        return "Log-Graph-Refresh";
    }

    /**
     * The parameter monitor is the run's own flag and shadows the field. The field, which is the
     * flag given to schedule, is reached through ProgressForwarder's owner.
     */
    @Override
    public void run2(@NotNull Flag monitor) {
        if (monitor == null) {
            ScheduledRefreshTask.$$$reportNull$$$0(0);
        }
        Object object = this.scheduler.lock;
        synchronized (object) {
            try {
                try {
                    GraphRefreshScheduler.LOG.debug("Starting task [" + this.taskId + "] " + String.valueOf(this.task));
                    this.task.execute(this.context, new ProgressForwarder(this, monitor));
                }
                finally {
                    // Kept in finally so the finish line is logged even when execute throws.
                    GraphRefreshScheduler.LOG.debug("Finished task [" + this.taskId + "] " + String.valueOf(this.task));
                }
            }
            catch (Cancellation e) {
                CommandOperation.LOG.warn("Operation cancelled.");
                CommandOperation.LOG.debug(e.getMessage(), e);
            }
            catch (GitException e) {
                CommandOperation.LOG.error(e.getMessage(), e);
                // The error display is posted through the scheduler's callbacks rather than done
                // here on the task's thread.
                this.scheduler.callbacks.dispatch(context -> CommandErrors.showErrorLater(e, false, context));
            }
        }
    }

    @Override
    public boolean isRunnable() {
        // Returns the cancellable flag that was given to schedule.
        return this.cancellable;
    }

    private static void $$$reportNull$$$0(int n) {
        String string = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(string);
    }
}
