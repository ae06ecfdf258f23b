/*
 * Runs repository refreshes on one queue runner at a time and postpones those that meet a busy
 * repository. refreshRepository drops models whose registry entry is selected, builds a
 * RepositoryRefreshRequest and hands it to startRefresh. startRefresh creates a RefreshQueueRunner
 * and starts it on the executor only when none is active; otherwise it schedules the request onto
 * the active runner. onRunFinished and cancel clear the active runner. Postponed events gather per
 * model and are replayed by a delayed task set to 1000.
 */
package norterex;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import lombok.SneakyThrows;

public final class RepositoryRefreshManager implements RepositoryItemsListener
{
    public static final Object refreshKey = "Refresh";
    private static final Logger2 log = Log.getLogger("norterex.refresh");
    private final Executor executor;
    /**
     * Events postponed per work-tree model while a repository is busy; guarded by its own monitor,
     * not by lock.
     */
    private final MultiMap pendingRefreshes;
    /**
     * Guards currentRun and is handed to each runner, so the runner and this manager lock the same
     * object.
     */
    private final Object lock;
    private final String refreshId;
    private final SelectionStateTracker statusListener;
    private final RepositoryClientFactory clientEnvironment;
    private final PreferencesDialogOpener repositoryFinder;
    private final ScopeProvider cache;
    @NotNull
    private final Registry repositoryManager;
    private final ShellScope hooks;
    private final DelayedTask throttle;
    private RefreshQueueRunner currentRun;

    public RepositoryRefreshManager(
            String refreshId,
            SelectionStateTracker statusListener,
            RepositoryClientFactory clientEnvironment,
            Executor executor,
            PreferencesDialogOpener repositoryFinder,
            ScopeProvider cache,
            @NotNull Registry repositoryManager,
            ShellScope hooks)
    {
        this.pendingRefreshes = MultiMap.newDefaultMultimap();
        this.lock = new Object();
        this.refreshId = refreshId;
        this.statusListener = statusListener;
        this.executor = executor;
        this.clientEnvironment = clientEnvironment;
        this.repositoryFinder = repositoryFinder;
        this.cache = cache;
        this.repositoryManager = repositoryManager;
        this.hooks = hooks;
        this.throttle = DelayedTask.createDelayed(1000L, () ->
        {
            MultiMap snapshot = MultiMap.newDefaultMultimap();
            synchronized (this.pendingRefreshes)
            {
                for (WorkTreeModel m : (Set<WorkTreeModel>) this.pendingRefreshes.keys())
                {
                    snapshot.putAll(m, this.pendingRefreshes.get(m));
                }
                // Taken and cleared together, so events postponed again during the replay are kept.
                this.pendingRefreshes.clear();
            }
            // Replayed outside the lock, because onAdded may postpone again, and postponing locks
            // pendingRefreshes.
            for (WorkTreeModel m : (Set<WorkTreeModel>) snapshot.keys())
            {
                this.onAdded(m, snapshot.get(m));
            }
        });
    }

    @Override
    public void onAdded(WorkTreeModel model, Collection events)
    {
        // Added models refresh without alternates, without hooks and without a callback, and are
        // postponed when the repository is busy.
        this.refreshRepository(model, events, false, false, true, null);
    }

    @Override
    @SneakyThrows
    public void onRemoved(WorkTreeModel model, Collection events)
    {
        // Removal refreshes run right away through perform, not through the queue, using the same
        // checker that refreshRepository picks when delayIfBusy is false.
        RepositoryRefreshRequest task = new RepositoryRefreshRequest(model, events, false, this.clientEnvironment, null, RepositoryBusyChecker.ALWAYS_BUSY,
                this.repositoryFinder, this.cache, null);

        task.perform(NoOpRunnable.NO_OP, TextSink.NONE);
    }

    public void refreshRepository(WorkTreeModel model, Collection events, boolean followAlternates,
                                  boolean runHooks, boolean delayIfBusy, @Nullable RefreshFinishCallback onTaskCreated)
    {
        // A selected registry entry ends the call outright: these events are not added to
        // pendingRefreshes, so no replay brings them back.
        EntryInfo entry = this.repositoryManager.findEntry(model.getRepositoryDirectory(), false);
        if (entry != null && entry.isSelected())
        {
            log.warn("Postponing refresh of '" + model.getRepositoryDirectory() + "' because repository is currently in 'cloning' state.");
            return;
        }

        // With delayIfBusy set, the checker receives the busy path, logs it, adds this call's
        // events to pendingRefreshes, schedules the replay and returns false.
        RepositoryBusyChecker predicate = delayIfBusy
                ? r ->
        {
            log.warn("Postponing refresh of '" + model.getRepositoryDirectory()
                    + "' because repository at '" + r + "' is currently in progress.");
            synchronized (this.pendingRefreshes)
            {
                this.pendingRefreshes.putAll(model, events);
            }
            // Checking isScheduled lets many postponements share one pending replay.
            if (!this.throttle.isScheduled())
            {
                this.throttle.schedule();
            }
            return false;
        }
                : RepositoryBusyChecker.ALWAYS_BUSY;
        RepositoryRefreshRequest refreshTask5 = new RepositoryRefreshRequest(model, events, followAlternates,
                this.clientEnvironment, onTaskCreated, predicate,
                this.repositoryFinder, this.cache, runHooks ? this.hooks : null);
        this.startRefresh(refreshTask5);
    }

    /**
     * Removes this model's tasks from the active runner; with no runner nothing happens.
     */
    public void addRepository(WorkTreeModel model)
    {
        synchronized (this.lock)
        {
            if (this.currentRun != null)
            {
                this.currentRun.removeTasksFor(model);
            }
        }
    }

    /**
     * Disposes the active runner and forgets it, so the next refresh creates and starts a fresh
     * runner.
     */
    public void cancel()
    {
        synchronized (this.lock)
        {
            if (this.currentRun != null)
            {
                this.currentRun.dispose();
            }
            this.currentRun = null;
        }
    }

    /**
     * Only a runner that is still current is cleared; a runner already replaced after cancel
     * finishes without touching the new one.
     */
    void onRunFinished(RefreshQueueRunner runner)
    {
        synchronized (this.lock)
        {
            if (runner == this.currentRun)
            {
                this.currentRun = null;
            }
        }
    }

    private void startRefresh(@NotNull RepositoryRefreshRequest task)
    {
        RefreshTracker.logEvent("SdRefreshManager.refresh " + task);
        RefreshQueueRunner startedRunnable;
        synchronized (this.lock)
        {
            // Creation, scheduling and starting all happen under lock, and the task is scheduled
            // before execute, so a new runner already holds it when it starts.
            if (this.currentRun == null)
            {
                startedRunnable = this.currentRun = new RefreshQueueRunner(this.refreshId, this.lock, this, this.statusListener);
            }
            else
            {
                startedRunnable = null;
            }
            RefreshTracker.logEvent("SdRefreshManager.refresh: startedRunnable=" + startedRunnable);
            this.currentRun.schedule(task);
            if (startedRunnable != null)
            {
                this.executor.execute(this.currentRun);
            }
        }
    }
}
