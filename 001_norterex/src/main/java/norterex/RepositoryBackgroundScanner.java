/*
 * Watches favorite repositories for file changes and refreshes their state in the background.
 * start builds one instance, registers a registry listener that resyncs the monitors on each
 * repository event, and tracks window activation. Each monitor callback records a change in its
 * PathMonitorState and asks for a refresh. The timer then runs refreshRepositories on the
 * executor, which gathers settled changes, filters out irrelevant ones and updates each repository
 * while holding the shared background semaphore. A refresh is scheduled only while refreshActive
 * is set; the monitors map, postponedPaths and lock each guard their own state.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryBackgroundScanner {

    private static final Logger2 LOG = Log.getLogger("norterex.repository.backgroundScan");

    /**
     * Read once at class load; when false, start returns at once and nothing is monitored.
     */
    private static final boolean scanEnabled = SystemProperties.getBoolean("repositories.background.scan.enabled", true);

    private static final boolean refreshWhenInBackground = SystemProperties.getBoolean("repositories.background.scan.refreshWhenApplicationInBackround", false);

    /**
     * Property values are in seconds, so the default 15 gives 15000 ms after construction before
     * the first refresh may run.
     */
    private static final int initialDelayMs = SystemProperties.getInt("repositories.background.scan.initialDelay", 0, Integer.MAX_VALUE, 15) * 1000;

    /**
     * A repository whose latest change is newer than this, 1000 ms by default, is left for a later
     * pass.
     */
    private static final int idleDelayMs = SystemProperties.getInt("repositories.background.scan.idleDelay", 0, Integer.MAX_VALUE, 1) * 1000;

    /**
     * At most one hint exists at a time; it is read and written under the class lock, and
     * MarkFavoritesHint.close sets it back to null.
     */
    @Nullable
    static Notification2 favoriteHint;

    /**
     * Returns the favorite entries and, when there are none after more than 2 starts spread over
     * more than 3 days, shows the hint once; for example 3 starts over 4 days with no favorites
     * shows it, and a second call then finds favoriteHint set and shows nothing more.
     */
    public static Set filterFavorites(@NotNull final RepositoryLocator repositoryRegistry, @NotNull final NotificationHandler settings, @NotNull final UsageStats statistics) {

        final Set<RepositoryListEntry> repositories = repositoryRegistry.getRepositories();
        final Set<RepositoryListEntry> result = new HashSet<>();
        for (final RepositoryListEntry repository : repositories) {
            if (!repository.isFavorite()) {
                continue;
            }
            result.add(repository);
        }

        synchronized (RepositoryBackgroundScanner.class) {
            if (result.isEmpty() && statistics.getInvocations("started") > 2 && statistics.getInvocationDays("started") > 3) {

                if (favoriteHint == null) {
                    favoriteHint = new MarkFavoritesHint("markRepositoriesAsFavorite", "repositories-no-favorites", null,
                            "Mark repositories as 'favorite' for automatic background refresh.", Severity.INFO, null, true, settings);

                    favoriteHint.show();
                }
            }
            else {
                // Only the reference is dropped and the shown notification is not closed, so a
                // later empty result can create a fresh hint.
                favoriteHint = null;
            }
        }
        return result;
    }

    public static void start(@NotNull final RepositoryLocator repositoryRegistry, @NotNull final MutableRegistry repositoryCache, @NotNull final ExtendedRepository scanGate, @NotNull final PrioritizedClientEnvironmentFactory repositoryOpener,
                      @NotNull final NotificationHandler settings, @NotNull final FileMonitor repositoryManager, @NotNull final BackgroundTaskTracker scanSemaphore,
                      @NotNull final FrameManager windowRegistry, @NotNull final Executor executor, final @NotNull UsageStats statistics) {

        if (!scanEnabled) {
            return;
        }

        final RepositoryBackgroundScanner inst = new RepositoryBackgroundScanner(repositoryRegistry, repositoryCache, repositoryOpener,
                settings, repositoryManager, scanGate, scanSemaphore, windowRegistry, executor, statistics);

        // The listener is added before the first monitor pass, so registry events during that pass
        // also schedule a resync.
        repositoryRegistry.addListener(new ScannerRegistryListener(inst));
        inst.monitorRepositories();

        // Registers an activation callback that recomputes the refresh state, and computes it once
        // right away, both inside DisplayManager.syncExec.
        DisplayManager.syncExec(() -> {
            DisplayManager.post((shell, shellActivated) -> inst.updateRefreshState());
            inst.updateRefreshState();
        });
    }

    /**
     * Maps each monitored repository Path to its PathMonitorState; every access holds the map's
     * own lock.
     */
    private final Map monitors = new HashMap<>();

    private final RepositoryLocator repositoryRegistry;

    private final MutableRegistry repositoryCache;

    private final PrioritizedClientEnvironmentFactory repositoryOpener;

    private final NotificationHandler settings;

    private final FileMonitor repositoryManager;

    private final ExtendedRepository scanGate;

    private final BackgroundTaskTracker scanSemaphore;

    private final FrameManager windowRegistry;

    private final UsageStats statistics;

    private final DelayedTask refreshTimer;

    private final long startTime;

    private final BackgroundCommandTracker backgroundTask;

    /**
     * Repositories found locked during a refresh; the next pass refreshes them in full, with an
     * empty change set.
     */
    private final Set postponedPaths = new HashSet<>();

    /**
     * Guards refreshActive and the scheduling or cancelling of refreshTimer.
     */
    private final Object lock = new Object();

    /**
     * True while a work tree or log frame owns the active shell, and always true when
     * refreshWhenInBackground is set.
     */
    private boolean refreshActive;

    private RepositoryBackgroundScanner(@NotNull final RepositoryLocator repositoryRegistry, @NotNull final MutableRegistry repositoryCache, @NotNull final PrioritizedClientEnvironmentFactory repositoryOpener,
                                        @NotNull final NotificationHandler settings, @NotNull final FileMonitor repositoryManager, final ExtendedRepository scanGate,
                                        @NotNull final BackgroundTaskTracker scanSemaphore, @NotNull final FrameManager windowRegistry, @NotNull final Executor executor, @NotNull final UsageStats statistics) {

        this.repositoryRegistry = repositoryRegistry;
        this.repositoryCache = repositoryCache;
        this.repositoryOpener = repositoryOpener;
        this.settings = settings;
        this.repositoryManager = repositoryManager;
        this.scanGate = scanGate;
        this.scanSemaphore = scanSemaphore;
        this.windowRegistry = windowRegistry;
        this.statistics = statistics;

        startTime = System.currentTimeMillis();
        // When the scan gate is closed the timer only resyncs the monitors; otherwise the refresh
        // runs on the executor instead of the timer's thread.
        refreshTimer = DelayedTask.createDelayed(1000, () -> {
            if (!scanGate.isEnabled()) {
                monitorRepositories();
                return;
            }

            executor.execute(this::refreshRepositories);
        });
        // refreshActive is still false here, so this call and the one at the end of
        // monitorRepositories schedule nothing until updateRefreshState runs.
        scheduleRefresh();

        monitorRepositories();

        backgroundTask = new BackgroundCommandTracker("Background scan");
    }

    /**
     * A frame counts as active only if its shell is not disposed, is the active shell, and the
     * frame is a WorkTreeFrame or a LogPanel.
     */
    private void updateRefreshState() {
        synchronized (lock) {
            boolean active = false;
            final Collection<DialogFrame> frames = windowRegistry.getFrames();
            for (final DialogFrame frame : frames) {
                final Shell shell = frame.getShell();
                if (shell.isDisposed()) {
                    continue;
                }

                if (!WidgetUtils.isActiveShell(shell) ||
                        !(frame instanceof WorkTreeFrame || frame instanceof LogPanel)) {
                    continue;
                }
                active = true;
            }

            // With refreshWhenInBackground set, refreshActive stays true, so later scheduleRefresh
            // calls still start the timer even after it is cancelled below.
            this.refreshActive = active || refreshWhenInBackground;

            if (active) {
                if (!refreshTimer.isScheduled()) {
                    LOG.info("Starting background refreshing.");
                    scheduleRefresh();
                }
                return;
            }
            if (refreshTimer.isScheduled()) {
                LOG.info("Stopping background refreshing.");
                refreshTimer.cancel();
            }
        }
    }

    /**
     * Builds a map from each repository to its pending changes, then refreshes the repositories in
     * node order; active records whether work was deferred, and only then does the finally block
     * reschedule the timer.
     */
    private void refreshRepositories() {
        boolean active = false;

        long now = System.currentTimeMillis();
        // A run that comes too early just reschedules; with the default 15000 ms, a run 5000 ms
        // after construction waits for a later turn.
        if (now < startTime + initialDelayMs) {
            scheduleRefresh();
            return;
        }
        LOG.debug("Refreshing ...");

        // A non-null result means the semaphore was not acquired because another background
        // operation holds it.
        if (scanSemaphore.tryStartBackgroundOperation() != null) {
            LOG.debug("  ... postpone due to background semaphore");
            scheduleRefresh();
            return;
        }
        try {
            try {
                repositoryManager.collectChanges();
            }
            catch (final IOException e) {
                LOG.error(e.getMessage());
            }

            // A repository whose key has no changes is refreshed without the hasChanges filter.
            final MultiMap changesMap = MultiMap.newDefaultMultimap();
            synchronized (monitors) {
                synchronized (postponedPaths) {
                    for (final Path path : (Set<Path>)postponedPaths) {
                        final RepositoryListEntry repository = repositoryRegistry.findRepository(path);
                        if (repository == null) {
                            continue;
                        }
                        changesMap.ensureKey(repository);
                    }
                    postponedPaths.clear();
                }

                for (final Path path : (Set<Path>)monitors.keySet()) {
                    final PathMonitorState moni = (PathMonitorState)monitors.get(path);
                    if (moni == null) {
                        continue;
                    }
                    // A path inside a repository that is in use is skipped, and its collected
                    // changes are discarded rather than kept for later.
                    if (!isPathAvailable(path)) {
                        synchronized (moni) {
                            moni.changeSetCache.clear();
                        }
                        continue;
                    }

                    final RepositoryListEntry repository = repositoryRegistry.findRepository(path);
                    if (repository == null) {
                        continue;
                    }
                    final long size = Assertions.requireNotNull(repositoryCache.findEntry(repository.getAbsolutePath(), true)).getSize();
                    // A size of 0 adds the repository as a key with no changes, so it is refreshed
                    // whatever the monitor recorded.
                    if (size == 0) {
                        changesMap.ensureKey(repository);
                        continue;
                    }

                    final Set changes;
                    synchronized (moni) {
                        if (moni.changeSetCache.isEmpty()) {
                            continue;
                        }
                        LOG.debug(() -> "Checking " + moni.path);

                        // Worked case: with now at 10000 and idleDelayMs at 1000, any change after
                        // 9000 is too recent, so the cache is kept and the pass is marked active
                        // to come back.
                        if (moni.changeSetCache.hasNewerThan(now - idleDelayMs)) {
                            LOG.debug(() -> "  ... too recent");
                            active = true;
                            continue;
                        }

                        // Changes are taken and the cache cleared under the monitor's lock, so a
                        // change added by a callback lands either in this batch or in the next.
                        changes = moni.changeSetCache.getChangedSince(size);
                        moni.changeSetCache.clear();
                        if (changes.isEmpty()) {
                            LOG.debug(() -> "  ... no recent changes");
                            continue;
                        }
                    }
                    changesMap.putAll(repository, changes);
                }
            }

            LOG.info("Running background refresh: " + changesMap.keys());

            for (final RepositoryListEntry repository : (List<RepositoryListEntry>) CollectionUtils.sortedCopy((Collection<RepositoryListEntry>) changesMap.keys(), NodeOrderComparator.INSTANCE)) {
                if (!scanGate.isEnabled()) {
                    active = true;
                    break;
                }

                final Set changes = changesMap.get(repository);
                final Path path = repository.getAbsolutePath();

                // A non-empty change set must touch a path that ChangeDetector reports; otherwise
                // the repository is skipped.
                if (changes.size() > 0 && !hasChanges(changes, path)) {
                    continue;
                }

                // A closed gate or a busy semaphore stops the pass and reschedules it, while a
                // running background task stops it without rescheduling.
                if (scanSemaphore.isBusy()) {
                    active = true;
                    break;
                }

                if (backgroundTask.isRunning()) {
                    break;
                }
                // The finally below undoes the selection and the pending state for every
                // repository that gets this far, including those left by continue.
                repositoryCache.setSelected(path, true);
                backgroundTask.updatePending(true);

                try (final RepositoryClient agent = repositoryOpener.createClientEnvironment2(new FilePath(path), 2)) {

                    if (!agent.isBare()) {
                        continue;
                    }
                    // A locked repository is queued in postponedPaths and the pass is marked
                    // active, so it is retried on the next run.
                    if (Repository6.isLocked(path, true, agent.getGitExecutable().getRepositoryConfig())) {
                        LOG.warn("Postponing background refresh of in-progress repository '" + path + "'.");
                        synchronized (postponedPaths) {
                            postponedPaths.add(path);
                            active = true;
                        }
                        continue;
                    }
                    RepositoryStateUpdater.updateLocalState(path, scanGate, agent, repositoryCache, backgroundTask.getProgress());
                }
                catch (final GitException e) {
                    LOG.error(e.getMessage());
                }
                finally {
                    backgroundTask.updatePending(false);
                    repositoryCache.setSelected(path, false);
                }
            }
        }
        finally {
            // The semaphore acquired at the start is released however the loop ends, exceptions
            // included.
            scanSemaphore.backgroundOperationFinished();
            if (active) {
                scheduleRefresh();
            }
        }
    }

    /**
     * Walks from path up through each parent; for /a/b with /a registered and in use it returns
     * false.
     */
    private boolean isPathAvailable(Path path) {
        while (path != null) {
            final RepositoryListEntry repository = repositoryRegistry.findRepository(path);
            if (repository != null && repository.isInUse()) {
                return false;
            }
            path = path.getParent();
        }
        return true;
    }

    /**
     * Holds the monitors lock only while deciding which monitors to add and drop; opening and
     * resetting the file monitors happens afterwards, outside that lock.
     */
    private void monitorRepositories() {
        // inUse collects the monitors created in this pass, newUse the ones no longer needed
        final Set<PathMonitorState> inUse = new HashSet<>();
        final Set<PathMonitorState> newUse;
        synchronized (monitors) {
            newUse = new HashSet<>(monitors.values());
            // With the scan gate closed nothing is added and newUse keeps every monitor, so all of
            // them are stopped.
            if (scanGate.isEnabled()) {
                for (final RepositoryListEntry repository : (List<RepositoryListEntry>) CollectionUtils.sortedCopy((Set<RepositoryListEntry>) filterFavorites(repositoryRegistry, settings, statistics), NodeOrderComparator.INSTANCE)) {
                    if (!repository.isFavorite()) {
                        continue;
                    }
                    final Path path = repository.getAbsolutePath();

                    PathMonitorState moni = (PathMonitorState)monitors.get(path);
                    if (moni == null) {
                        if (Platform2.isWindows() && !FileUtils2.toRealPathOrSelf(path, LOG).equals(path)) {
                            LOG.warn("Path '" + path + "' is not canonical. There might be file-monitoring problems.");
                        }
                        moni = new PathMonitorState(path);
                        final PathMonitorState finalMoni5 = moni;
                        // The callback stores the change under the monitor's own lock, which
                        // refreshRepositories also takes when reading the cache, then schedules a
                        // refresh under lock.
                        finalMoni5.scanner = (changedPath, changeType, sequence) -> {
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Register file system change " + changedPath + " <" + changeType + "> for " + finalMoni5.path);
                            }

                            synchronized (finalMoni5) {
                                finalMoni5.changeSetCache.add(changedPath, changeType, sequence);
                            }

                            synchronized (lock) {
                                scheduleRefresh();
                            }
                        };
                        monitors.put(path, moni);
                        inUse.add(moni);
                    }
                    // Every favorite still present, new or old, is taken out of newUse, leaving
                    // only the monitors of paths that are no longer favorites.
                    newUse.remove(moni);
                }
            }

            for (final PathMonitorState moni : newUse) {
                monitors.remove(moni.path);
            }
        }

        for (final PathMonitorState moni : inUse) {
            LOG.info("Starting to monitor " + moni.path + " for changes.");
            try {
                synchronized (moni) {
                    // A failure to open is only logged, and the monitor stays in the map with a
                    // null summary.
                    moni.summary = RepositoryMonitorFactory.openRepository(moni.path, repositoryManager, moni.scanner);
                }
            }
            catch (final IOException e) {
                LOG.error(e.getMessage());
            }
        }

        for (final PathMonitorState moni : newUse) {
            LOG.info("Stopping to monitor " + moni + " for changes.");
            try {
                synchronized (moni) {
                    final VirtualFileMonitor summary = moni.summary;
                    if (summary != null) {
                        summary.reset();
                    }
                    moni.summary = null;
                }
            }
            catch (final IOException e) {
                LOG.error(e.getMessage());
            }

        }

        scheduleRefresh();
    }

    /**
     * Entry point for ScannerRegistryListener; the resync runs later through
     * DisplayManager.asyncExec, not on the calling thread.
     */
    final void scheduleMonitorUpdate() {
        DisplayManager.asyncExec(this::monitorRepositories);
    }

    /**
     * Does nothing while refreshActive is false, so changes arriving then wait for the next
     * activation.
     */
    private void scheduleRefresh() {
        synchronized (lock) {
            if (!refreshActive) {
                return;
            }
            refreshTimer.schedule();
        }
    }

    /**
     * Builds the repository root for ChangeDetector: a bare repository uses the path directly, any
     * other uses its admin dir, falling back to the path itself when that cannot be resolved.
     */
    private static boolean hasChanges(final Set changes, final Path path) {
        final RepositoryRoot root;
        if (GitRepository.isBareRepository(path, GitExecutable.homePath())) {
            root = new DirectRepositoryRoot(path);
        }
        else {
            Path adminDir = path;
            try {
                // lets the catch below compile
                if (false) {
                    throw (GitException)null;
                }
                adminDir = GitRepository.requireAdminDir(path, GitExecutable.homePath());
            }
            catch (final GitException e) {
                LOG.error(e.getMessage(), e);
            }
            root = new AdminDirRepositoryRoot(path, adminDir);
        }

        final Set pathChanges = ChangeDetector.detect(changes, root).getPaths(true, true);
        if (pathChanges.size() > 0) {
            LOG.debug(path + " change detected according to " + changes);
            return true;
        }
        return false;
    }
}
