/*
 * Routes branch-view refresh work and its results to a ContentSink. Refresh tasks are submitted to
 * a SerialTaskQueue built over the given executor. applyTask and applyContent must run on the
 * thread that DisplayManager.checkSwtThread requires. A null task cancels queued work and clears
 * the sink. Content reaches the sink only when the ContentFreshnessCheck accepts it.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchContentHolder implements DisposalCondition {
    private final ContentSink target;
    private final TaskScheduler serialExecutor;
    private final ContentFreshnessCheck freshness;

    public BranchContentHolder(@NotNull ContentSink target, @NotNull Executor executor, @NotNull ContentFreshnessCheck freshness) {
        if (target == null) {
            throwNotNullViolation(0);
        }
        if (executor == null) {
            throwNotNullViolation(1);
        }
        if (freshness == null) {
            throwNotNullViolation(2);
        }
        this.target = target;
        this.serialExecutor = new SerialTaskQueue(executor);
        this.freshness = freshness;
    }

    @Override
    public boolean isDisposed() {
        return this.target.isDisposed();
    }

    public void applyTask(@Nullable StoppableTask refreshTask) {
        DisplayManager.checkSwtThread();

        // A null task resets the view: queued work is cancelled first, then the sink's settings
        // are cleared.
        if (refreshTask == null) {
            this.serialExecutor.cancel();

            this.target.setSettings((BranchContent) null);
        } else {
            // The sink is marked busy before the task is queued. Clearing that flag is left to
            // setBusy, which does not check the thread.
            this.target.setFilterActive(true);

            this.serialExecutor.submit(refreshTask);
        }
    }

    public void applyContent(@Nullable BranchContent content) {
        DisplayManager.checkSwtThread();

        // Content the freshness check rejects is logged and dropped, so a slower older refresh
        // cannot overwrite newer results.
        if (!this.freshness.isCurrent(content)) {
            CommandOperation.LOG.info("Ignoring obsolete content " + content);
        } else {
            this.target.setSettings(content);
        }
    }

    public void setBusy(boolean busy) {
        this.target.setFilterActive(busy);
    }

    public void cancel() {
        this.serialExecutor.cancel();
    }

    private static void throwNotNullViolation(int type) {
        final Object[] args = new Object[1];
        switch (type) {
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            default:
                args[0] = "0";
        }

        final String message = String.format("Argument %s for @NotNull parameter must not be null", args);

        throw new IllegalArgumentException(message);
    }
}
