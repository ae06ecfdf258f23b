package norterex;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs runnables one after another on an executor, in the order they were enqueued unless one is
 * put at the front.
 */
final class RunnableQueue {
    private final Executor executor;
    private final QueueListener listener;
    /**
     * Runnables not yet started. current is the one running, null when idle; at most one runs at a
     * time.
     */
    private final LinkedList<Runnable> pending = new LinkedList<>();
    @Nullable
    private Runnable current;
    private boolean disposed;

    RunnableQueue(@NotNull Executor executor, @NotNull QueueListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * @param atFront        whether the runnable runs before the ones already waiting
     * @param notifyListener whether the listener is told about the change
     */
    public void enqueue(@NotNull Runnable runnable, boolean atFront, boolean notifyListener) {
        synchronized (this) {
            // A disposed queue takes nothing new.
            if (disposed) {
                return;
            }
            if (atFront) {
                // Goes before the waiting runnables, never before the one already running.
                pending.addFirst(runnable);
            } else {
                pending.addLast(runnable);
            }
            // Starts the runnable at once if nothing runs, otherwise it waits its turn.
            startNext();
        }
        // The listener is called outside the monitor.
        if (notifyListener) {
            listener.onChanged();
        }
    }

    public synchronized boolean isEmpty() {
        return current == null && pending.isEmpty();
    }

    /**
     * Drops the waiting runnables; one that already runs is finished.
     */
    public synchronized void dispose() {
        disposed = true;
        pending.clear();
    }

    @Nullable
    public synchronized Runnable getCurrent() {
        return current;
    }

    /**
     * A copy of the waiting runnables, in the order they will run.
     */
    @NotNull
    public synchronized List getPending() {
        // A copy, so callers can iterate it without holding the lock.
        return new ArrayList(pending);
    }

    /**
     * Called with the monitor held.
     */
    private void startNext() {
        // This check keeps runs one at a time: the next one starts only after run clears current.
        if (current != null || pending.isEmpty()) {
            return;
        }
        final Runnable next = pending.removeFirst();
        // current is set before execute, so isEmpty stays false while the task is being handed to
        // the executor.
        current = next;
        executor.execute(() -> run(next));
    }

    private void run(@NotNull Runnable runnable) {
        listener.onRunStart(runnable);
        try {
            runnable.run();
        } finally {
            listener.onRunEnd(runnable);
            synchronized (this) {
                current = null;
                // After dispose nothing more starts; pending is empty by then anyway.
                if (!disposed) {
                    startNext();
                }
            }
            listener.onChanged();
        }
    }
}
