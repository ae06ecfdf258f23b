/*
 * Runs a Job on an executor while driving a progress object and UI hooks from the UI thread,
 * checked by DisplayManager.checkSwtThread. run starts the progress, calls onBusyChanged(false),
 * then either calls onStart at once or defers it through a one-second DelayedAction, and hands the
 * job to a TaskRunnable. finish undoes the UI side in order (onStop, progress stop,
 * onBusyChanged(true)) unless the operation is already disposed.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public abstract class BackgroundOperation implements DisposalCondition {

    private final Executor executor;
    private final EdtExecutor state;
    /**
     * Created on the first non-immediate run and kept until cancelTimer, so later non-immediate
     * runs call onStart directly instead of waiting.
     */
    private DelayedAction timer;
    int busyCount;

    @NotNull
    protected abstract BackgroundProgress getProgress();

    protected abstract void onStart();

    protected abstract void onStop();

    protected BackgroundOperation(@NotNull Executor executor, @NotNull EdtExecutor state) {
        this.executor = executor;
        this.state = state;
    }

    protected void onBusyChanged(boolean busy) {
    }

    protected final void run(@NotNull Job job, boolean immediate) {
        DisplayManager.checkSwtThread();
        BackgroundProgress progress = this.getProgress();
        progress.start();
        this.onBusyChanged(false);
        if (!immediate && this.timer == null) {
            this.timer = new DelayedAction(this, 1000);
            this.timer.arm();
        } else {
            this.onStart();
        }

        ProgressWrapper wrapper = new ProgressWrapper(progress);
        // The wrapper passes only the progress object's cancel flag to the runnable.
        this.executor.execute(new TaskRunnable(new CompletionJob(job, this), progress, wrapper, this.state));
    }

    protected final void cancelTimer() {
        if (this.timer != null) {
            this.timer.disarm();
            this.timer = null;
        }

    }

    void finish(boolean cancelled) {
        if (!this.isDisposed()) {
            this.onStop();
            this.getProgress().stop();
            this.onBusyChanged(true);
        }
    }
}
