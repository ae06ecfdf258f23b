/*
 * Runs queued repository refresh requests one at a time on one thread, sharing a lock object with
 * its owner. schedule, removeTasksFor and dispose change the queue or the disposed flag under that
 * lock while run drains the queue. run takes the head, folds same-repository normal requests into
 * it and performs it outside the lock. It stops when the queue is empty or the runner is disposed,
 * and tells the manager through onRunFinished. The status sink is switched active or idle only
 * when a request starts or the runner stops.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class RefreshQueueRunner implements NamedRunnable {
    private static final Object REFRESH_LABEL = "Refresh";
    private static final Logger2 LOG = Log.getLogger("norterex.refresh.thread");

    /**
     * Invariant: all priority requests come before all normal ones, because of how schedule
     * inserts them.
     */
    private final List tasks = new ArrayList();
    private final String name;
    private final Object lock;
    private final RepositoryRefreshManager listener;
    private final SelectionStateTracker statusSink;
    /**
     * Set by the start callback and kept after the request ends, until the next start, an empty
     * queue or dispose.
     */
    private RepositoryRefreshRequest currentTask;
    private boolean disposed;
    private Thread thread;

    public RefreshQueueRunner(String name, Object lock, RepositoryRefreshManager listener, SelectionStateTracker statusSink) {
        this.name = name;
        this.lock = lock;
        this.listener = listener;

        this.statusSink = statusSink;
    }

    @Override
    public String describe() {
        return this.name;
    }

    @Override
    public void run() {
        RefreshTracker.logEvent("SdRefreshRunnable started (" + this + ")");

        Assertions.assertTrue(this.thread == null);
        this.thread = Thread.currentThread();
        while (true) {
            List mergedPaths = new ArrayList();
            RepositoryRefreshRequest task;
            WorkTreeModel repository;
            synchronized (this.lock) {
                if ((this.tasks.isEmpty()) || (this.disposed)) {
                    LOG.debug("Thread has finished (disposed=" + this.disposed + ")");
                    // Skipped when disposed, because setCurrentTask asserts the runner is not
                    // disposed and dispose has already cleared the current request.
                    if (!this.disposed) {
                        setCurrentTask(null);
                    }
                    this.listener.onRunFinished(this);
                    return;
                }
                task = (RepositoryRefreshRequest)this.tasks.getFirst();
                repository = task.getRepository();
                if (task.isPriority()) {
                    this.tasks.removeFirst();
                } else {
                    // merge all queued tasks of the same repository into one
                    Iterator iterator = this.tasks.iterator();
                    // The iterator starts at the head, so the head is the first match: it is
                    // folded into task and removed here, which is how a normal head leaves the
                    // queue. Later requests for the same repository follow the same way. Priority
                    // requests always sit in front, so a normal head never meets one here.
                    while (iterator.hasNext()) {
                        RepositoryRefreshRequest queuedTask = (RepositoryRefreshRequest)iterator.next();
                        if (queuedTask.getRepository() != repository) {
                            continue;
                        }
                        RepositoryRefreshRequest mergedTask = task.merge(queuedTask);
                        if (mergedTask != null) {
                            task = mergedTask;
                            iterator.remove();
                        }
                        mergedPaths.addAll(queuedTask.getPaths());
                    }
                }
            }
            try {
                final RepositoryRefreshRequest startedTask = task;
                // perform runs outside the lock so scheduling is not blocked during a refresh. The
                // start callback checks disposed again under the lock, so a runner disposed in the
                // meantime does not mark the request as current.
                task.perform(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (disposed) {
                                LOG.debug("Thread is disposed");
                                return;
                            }
                        }
                        setCurrentTask(startedTask);
                    }
                }
                        , new TextSink()
                {
                    public void setText(String text) {
                        statusSink.setLabel(text, REFRESH_LABEL);
                    }
                });

            }
            catch (Cancellation cancellation) {
                LOG.warn(cancellation.getMessage(), cancellation);

                // A cancellation drops the whole queue only when the repository reports no index
                // entry; otherwise the remaining requests still run.
                if (!repository.hasIndexEntry()) {
                    synchronized (this.lock) {
                        this.tasks.clear();
                    }
                }
            }
            catch (GitException gitException) {
                LOG.warn(gitException.getMessage(), gitException);
                // A Git failure discards every queued request, including those for other
                // repositories.
                synchronized (this.lock) {
                    this.tasks.clear();
                }
            }
            catch (Throwable throwable) {
                Assertions.reportException(throwable);
            }

        }
    }

    /**
     * Matches repositories by identity, not equals. It also cancels the running request if that
     * request belongs to the repository; cancel only sets that request's flag.
     */
    public void removeTasksFor(WorkTreeModel repository)
    {
        synchronized (this.lock) {
            Assertions.assertTrue(!this.disposed);
            for (Iterator iterator = this.tasks.iterator(); iterator.hasNext(); ) {
                RepositoryRefreshRequest task = (RepositoryRefreshRequest)iterator.next();
                if (task.getRepository() != repository)
                    continue;
                iterator.remove();
            }

            if ((this.currentTask != null) && (this.currentTask.getRepository() == repository))
                this.currentTask.cancel();
        }
    }

    public void schedule(RepositoryRefreshRequest task)
    {
        synchronized (this.lock) {
            Assertions.assertTrue(!this.disposed);
            WorkTreeModel repository = task.getRepository();
            Collection paths = task.getPaths();
            if (LOG.isDebugEnabled())
                LOG.debug("Refresh scheduled for " + repository + ": " + paths + " (priority=" + task.isPriority() + ")");

            RefreshTracker.logEvent("SdRefreshRunnable.schedule of " + paths.size() + " paths for " +
                    repository.getRepositoryDirectory() + " (this=" + this + ")");
            if (task.isPriority()) {
                // priority tasks go behind the already queued priority tasks
                int i = 0;
                // Example: queue [P1, N1] plus a new priority P2 stops at i=1 and gives [P1, P2,
                // N1], so priority requests keep first-in first-out order.
                while ((i < this.tasks.size()) && (((RepositoryRefreshRequest)this.tasks.get(i)).isPriority()))
                    i++;
                this.tasks.add(i, task);
            } else {
                this.tasks.add(task);
            }
        }
    }

    public void dispose()
    {
        synchronized (this.lock) {
            Assertions.assertTrue(!this.disposed);
            LOG.info("Disposing task: " + this.currentTask);
            RefreshTracker.logEvent("SdRefreshRunnable.dispose of " + this);
            // Cleared before disposed is set, because setCurrentTask asserts the runner is not yet
            // disposed.
            if (this.currentTask != null) {
                this.currentTask.cancel();
                setCurrentTask(null);
            }
            this.disposed = true;
        }
    }

    /**
     * Status updates only when the state changes between no request and some request, so
     * back-to-back requests keep it active.
     */
    private void setCurrentTask(@Nullable RepositoryRefreshRequest task)
    {
        boolean wasActive = this.currentTask != null;
        boolean isActive = task != null;
        Assertions.assertTrue(!this.disposed);
        this.currentTask = task;
        if (wasActive == isActive)
        {
            return;
        }

        this.statusSink.setActive(isActive, REFRESH_LABEL);
        this.statusSink.setLabel(RepositoryRefreshRequest.LABEL, REFRESH_LABEL);
    }

}
