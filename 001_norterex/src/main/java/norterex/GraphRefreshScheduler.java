/*
 * Queues LogTask runs onto an executor. schedule numbers each task, wraps it in a
 * ScheduledRefreshTask that shares this scheduler's lock and callbacks, and submits it to a
 * SerialTaskQueue built over the executor. It returns a latch that the wrapper signals when it is
 * disposed. The lock field is held for the whole of each task's execution, and shutdown cancels
 * the queue.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class GraphRefreshScheduler {
    static final Logger2 LOG = Log.getLogger("norterex.log.graph.refresh");
    private final SerialTaskQueue serialExecutor;
    /**
     * ScheduledRefreshTask.run2 holds this lock around execute. schedule asserts that the calling
     * thread does not hold it.
     */
    final Object lock = new Object();
    final EdtExecutor callbacks;
    /**
     * Incremented only inside the synchronized schedule, so ids start at 1 and are unique per
     * scheduler until the int wraps.
     */
    private int taskCounter;

    public GraphRefreshScheduler(@NotNull Executor executor, @NotNull EdtExecutor callbacks) {
        if (executor == null) {
            GraphRefreshScheduler.$$$reportNull$$$0(0);
        }
        if (callbacks == null) {
            GraphRefreshScheduler.$$$reportNull$$$0(1);
        }
        this.callbacks = callbacks;
        this.serialExecutor = new SerialTaskQueue(executor);
    }

    public synchronized BooleanLatch schedule(@NotNull LogTask task, boolean cancellable, @NotNull ProgressSink context, @NotNull Flag monitor) {
        if (task == null) {
            GraphRefreshScheduler.$$$reportNull$$$0(2);
        }
        if (context == null) {
            GraphRefreshScheduler.$$$reportNull$$$0(3);
        }
        if (monitor == null) {
            GraphRefreshScheduler.$$$reportNull$$$0(4);
        }
        // A task body runs while holding lock, so this forbids scheduling new work from inside a
        // running task.
        Assertions.assertTrue(!Thread.holdsLock(this.lock));
        int taskId = ++this.taskCounter;
        LOG.debug("Scheduling task [" + taskId + "] " + String.valueOf(task));
        // The latch starts unsignalled; ScheduledRefreshTask.dispose signals it.
        BooleanLatch booleanLatch = new BooleanLatch(false);
        this.serialExecutor.submit(new ScheduledRefreshTask(this, booleanLatch, taskId, task, context, monitor, cancellable));
        return booleanLatch;
    }

    public synchronized void shutdown() {
        this.serialExecutor.cancel();
    }

    private static void $$$reportNull$$$0(int n) {
        Object[] arrobject = new Object[1];
        switch (n) {
            default: {
                arrobject[0] = "0";
                break;
            }
            case 1: {
                arrobject[0] = "1";
                break;
            }
            case 3: {
                arrobject[0] = "2";
                break;
            }
            case 4: {
                arrobject[0] = "3";
            }
        }
        String string = String.format("Argument %s for @NotNull parameter must not be null", arrobject);
        throw new IllegalArgumentException(string);
    }
}
