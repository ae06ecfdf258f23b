/*
 * Dispatches file system changes from a platform backend to handlers registered per directory. The
 * static block fixes once, at class load, whether the monitor is enabled or suspended and which
 * paths are traced; create then picks the Windows, macOS or WatchService backend. With a backend,
 * a NotifierThread loops in processChanges, taking event batches from it and passing each event to
 * the handlers of matching watched directories, while watch and unwatch edit the shared watchers
 * map under the object lock. collectChanges lets a caller wait until the backend has delivered the
 * changes made before the call.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * OS-specific file system monitoring for determining files that
 * have changed.
 */
public final class FileMonitor {
    private static final Logger2 log = Log.getLogger("sc.file.monitor.main");

    private static final boolean jnaPresent;
    private static final boolean enabled;
    private static final boolean suspended;

    private static final String tracePathStart = normalizePath(SystemProperties.getString("fileMonitor.tracePathStart", null));
    private static final String tracePathEnd = normalizePath(SystemProperties.getString("fileMonitor.tracePathEnd", null));

    public static boolean isJnaPresent() {
        return jnaPresent;
    }

    static {
        // JNA counts as present only when com.sun.jna.Library loads from this class's loader, or
        // from the system loader when that is null; the result is only logged and returned by
        // isJnaPresent.
        boolean present = false;
        try {
            ClassLoader cl = FileMonitor.class.getClassLoader();
            if (cl == null)
                cl = ClassLoader.getSystemClassLoader();
            if (cl != null && cl.loadClass("com.sun.jna.Library") != null)
                present = true;
        } catch (ClassNotFoundException ex) {
            present = false;
        }
        if (!present)
            log.warn("JNA not present.");
        jnaPresent = present;

        enabled = new FileMonitorEnabledProperty().getValueSynchronized();

        // The lowercase key filemonitor.suspended is passed as the fallback value for
        // fileMonitor.suspended.
        suspended = SystemProperties.getBoolean("fileMonitor.suspended",
                SystemProperties.getBoolean("filemonitor.suspended", false));
    }

    /**
     * Creates a file monitor using the backend for the current platform,
     * or one without backend if the file monitor is disabled.
     */
    public static FileMonitor create(@Nullable Path root, @NotNull Path tempDirParent, @NotNull ExclusionPolicy exclusions,
                                     String monId, Executor listenerExecutor) {
        // A null backend makes later calls do nothing: watch and collectChanges return false and
        // no notifier thread starts. The suspended flag is only logged here; its events are
        // dropped in processChanges.
        FileMonitorBackend workerThread;
        if (!enabled) {
            workerThread = null;
            log.info("Filemonitor disabled.");
        } else if (Platform2.isWindows()) {
            if (suspended)
                log.info("Filemonitor suspended.");
            workerThread = WindowsFileMonitor.create(null, listenerExecutor, monId);
            log.info("Using Win32 filemonitor");
        } else if (Platform2.isMacOs()) {
            if (suspended)
                log.info("Filemonitor suspended.");
            workerThread = NativeFileMonitor.create(root);
            log.info("Using Mac filemonitor");
        } else {
            if (suspended)
                log.info("Filemonitor suspended.");
            // NioFileWatcher.create returns null when its setup fails, which leaves this monitor
            // without a backend just like the disabled case.
            workerThread = NioFileWatcher.create(tempDirParent, exclusions);
            log.info("Using Java-7 filemonitor");
        }
        FileMonitor monitor = new FileMonitor(workerThread);
        monitor.lastActivity = System.currentTimeMillis();
        // Runs a repeating watchdog that warns when handlers are registered but no event has been
        // dispatched for more than 3*60*1000 = 180000 ms. lastActivity is seeded just above, so a
        // fresh monitor is not reported.
        DelayedTask.startRepeating(3 * 60 * 1000, () -> {
            long lastActivity;
            synchronized (monitor) {
                if (monitor.watchers.isEmpty())
                    return;
                lastActivity = monitor.lastActivity;
            }

            long now = System.currentTimeMillis();
            if (lastActivity < now - 3 * 60 * 1000)
                log.warn("No file monitor activity in the last " + (now - lastActivity) + "ms.");
        });
        return monitor;
    }

    /**
     * Maps each watched directory to its handlers. As a set multimap it stores a handler once per
     * directory, and it is guarded by the object lock.
     */
    private final MultiMap<Path, FileChangeHandler> watchers = MultiMap.newSetMultimap();
    /**
     * The gate starts signaled so the first collectChanges passes. Each call resets it on entry
     * and signals it in finally, so concurrent collectChanges calls run one at a time.
     */
    private final BooleanLatch collectGate = new BooleanLatch(true);
    private final FileMonitorBackend monitor;
    /**
     * Holds the time in ms of the last dispatched event, read by the watchdog in create.
     */
    private long lastActivity;
    /**
     * Set when watch meets an IOException; nothing in this class clears it.
     */
    private boolean failed;

    private static final String normalizePath(@Nullable String path) {
        // Lowercases the path and turns the platform separator into '/', so trace prefixes and
        // suffixes match regardless of case and separator; on Windows "C:\Work\A.txt" becomes
        // "c:/work/a.txt". Null stays null, which switches that trace check off.
        return path != null
                ? path.toLowerCase().replace(File.separatorChar, '/')
                : null;
    }

    FileMonitor(@Nullable FileMonitorBackend monitor) {
        this.monitor = monitor;
        if (monitor != null) {
            // The notifier thread runs at maximum priority and is started only when a backend
            // exists.
            Thread processor = new NotifierThread(this, "File monitor listener notifier");
            processor.setPriority(Thread.MAX_PRIORITY);
            processor.start();
        }
    }

    public synchronized boolean isFailed() {
        return failed;
    }

    /**
     * Schedules the specified path to be watched. Notifications are sent to the
     * specified listener.
     *
     * @param watchedPath    the path to watch
     * @param triggerBaseDir a directory for triggers; not used if it is on another file system
     *                       than watchedPath
     * @param listener       the listener that wishes to know about changes
     */
    public synchronized boolean watch(@NotNull Path watchedPath, @NotNull Path triggerBaseDir, @NotNull FileChangeHandler listener) throws IOException {
        // Both path checks run before the backend check, so they throw even when the monitor is
        // disabled: the path must be absolute and already equal to its normalized real path.
        if (!FileUtils2.isAbsolutePath(watchedPath))
            throw new LocalizedException("!absolute", watchedPath.toString() + " must be absolute");
        Path realPath = PathUtils.toRealPathNormalized(watchedPath);
        if (!Objects.equals(watchedPath, realPath))
            throw new LocalizedException("!realPath", watchedPath.toString() + " must be the real path (" + realPath + ")");

        // A trigger directory on another file store is dropped, and null goes to the backend
        // instead.
        if (!FileUtils2.isSameFileStore(watchedPath, triggerBaseDir)) {
            log.warn("Trigger directory " + triggerBaseDir + " is on a different file system than " + watchedPath + " and thus won't be used.");
            triggerBaseDir = null;
        }

        if (monitor == null)
            return false;
        try {
            // A file is watched through its directory, so existingDirectory maps /w/a.txt to /w,
            // and a path that does not exist yet maps to its nearest existing ancestor. When no
            // ancestor exists, false is returned.
            Path dirToWatch = existingDirectory(watchedPath);
            if (dirToWatch == null) {
                return false;
            }

            Set<FileChangeHandler> listeners = watchers.get(dirToWatch);
            boolean first = listeners.isEmpty();
            if (log.isDebugEnabled()) {
                log.debug("Scheduling watch on " + dirToWatch + " (watchers=" + (listeners.size() + 1) + ")");
            }
            // Only the first handler for a directory registers it with the backend. If the backend
            // refuses, the handler is not recorded and false is returned; later handlers just join
            // the set.
            if (first) {
                log.debug("Starting to watch " + dirToWatch);
                if (!monitor.registerWatch(dirToWatch, triggerBaseDir)) {
                    log.debug("Can't watch " + dirToWatch);
                    return false;
                }
            }
            watchers.put(dirToWatch, listener);
            return true;
        } catch (IOException ex) {
            // The flag is set before rethrowing so isFailed reports the failure; the handler is
            // not recorded.
            failed = true;
            throw ex;
        }
    }

    public synchronized void unwatch(Path path, FileChangeHandler listener) throws IOException {
        if (!FileUtils2.isAbsolutePath(path))
            throw new BugException(path.toString() + " must be absolute");

        if (monitor == null)
            return;

        // The directory is recomputed from the current file system the same way as in watch. A
        // handler not registered for it leaves both map and backend unchanged.
        Path dirToWatch = existingDirectory(path);
        Set<FileChangeHandler> listeners = watchers.get(dirToWatch);
        if (!watchers.remove(dirToWatch, listener))
            return;
        if (log.isDebugEnabled()) {
            log.debug("Unscheduling watch on " + dirToWatch + " (watchers=" + listeners.size() + ")");
        }
        // The backend is told to stop watching only when the last handler leaves, mirroring the
        // first-handler registration in watch.
        if (watchers.get(dirToWatch).isEmpty()) {
            log.debug("Stopping to watch " + dirToWatch);
            watchers.removeAll(dirToWatch);
            monitor.unregisterWatch(dirToWatch);
        }
    }

    /**
     * Waits for all pending file modification events to be dispatched to the registered
     * listeners if the {@link #monitor} is not null, otherwise does nothing.
     * <p/>
     * It hands a marker request to the {@link #monitor} and waits until it has been processed.
     */
    public boolean collectChanges() throws IOException {
        // Takes no object lock, so the notifier thread can keep dispatching while a caller waits
        // here; collectGate orders concurrent callers instead.
        if (monitor == null)
            return false;

        log.debug("Collecting changes, pending trigger file count is " + monitor.pendingEventCount() + " (latestSeq=" + FileEvent.latestSequence() + ")");

        if (!collectGate.isSignaled())
            log.info("Waiting for active collectNow to complete, pending trigger file count is " + monitor.pendingEventCount());
        collectGate.awaitAndReset();
        try {
            // The zero latch goes to the backend, and NioFileWatcher ties it to a TriggerSemaphore
            // for a new trigger file. processChanges releases that semaphore after dispatching the
            // batch that holds the file's event. awaitZero(2000) bounds the wait, and false is
            // returned when it runs out.
            CountingLatch dec = new CountingLatch(0);
            boolean result = monitor.handleEvent(dec);
            if (!dec.awaitZero(2000)) {
                log.warn("Pausing waitForChanges did not work.");
                return false;
            }
            return result;
        } finally {
            // Signaling in finally keeps a timeout or exception from blocking later collectChanges
            // calls.
            collectGate.signal();
            log.debug("Collecting changes finished (latestSeq=" + FileEvent.latestSequence() + ")");
        }
    }

    /**
     * Hands over to the backend's poll, which for NioFileWatcher releases and deletes its trigger
     * directory; an IOException is logged, not thrown.
     */
    public synchronized void dispose() {
        if (monitor == null)
            return;
        try {
            monitor.poll();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Calls the backend's close, which for NioFileWatcher logs each registered watch.
     */
    public synchronized void dumpWatches() {
        if (monitor == null)
            return;
        monitor.close();
    }

    /*
     Takes the file system modification events from the monitor and dispatches them to the listeners.
     */
    final void processChanges() {
        // Each round reads the backend under the object lock and returns if it is null.
        for (; ; ) {
            FileMonitorBackend monitor;
            synchronized (this) {
                if (this.monitor == null)
                    return;
                monitor = this.monitor;
            }

            // Wait for the next change events
            Pair<Collection<FileEvent>, Set<TriggerSemaphore>> results;
            try {
                results = monitor.takeEvent();
            } catch (IOException e) {
                log.error(e.getMessage());
                ThreadUtils.sleepSeconds(1.0);
                continue;
            }

            if (results == null) {
                log.debug("waitForPendingChanges didn't return results.");
                ThreadUtils.sleepSeconds(1.0);
                continue;
            }

            Collection<FileEvent> changes = results.first;
            Set<TriggerSemaphore> semaphores = results.second;

            if (log.isDebugEnabled()) {
                log.trace("waitForPendingChanges results:");
                log.trace("  " + changes);
                log.trace("  " + semaphores);
            }

            long maxSeq = 0;
            try {
                // These continue statements still run the finally block, so trigger semaphores are
                // released even for empty or suspended batches and collectChanges callers are not
                // left waiting.
                if (changes.isEmpty()) {
                    continue;
                }
                if (suspended) {
                    if (log.isDebugEnabled()) {
                        log.debug("Ignoring events " + changes);
                    }
                    continue;
                }

                for (FileEvent change : changes) {
                    // An event whose normalized path starts with fileMonitor.tracePathStart or
                    // ends with fileMonitor.tracePathEnd is logged at info before dispatch.
                    if (tracePathStart != null && normalizePath(change.path().toString()).startsWith(tracePathStart))
                        log.info("trace: " + change);
                    else if (tracePathEnd != null && normalizePath(change.path().toString()).endsWith(tracePathEnd))
                        log.info("trace: " + change);
                    dispatchEvent(change);
                    // maxSeq is the largest sequence among the batch's events and semaphores, and
                    // it feeds only the trace log below.
                    maxSeq = Math.max(maxSeq, change.sequence());
                }
            } finally {
                for (TriggerSemaphore semaphore : semaphores) {
                    semaphore.release();
                    maxSeq = Math.max(maxSeq, semaphore.getTriggerSequenceNumber());
                }
            }
            if (log.isDebugEnabled()) {
                log.trace("Collected " + changes.size() + " and " + semaphores.size() + " semaphores (maxSeq=" + maxSeq + ";latestSeq=" + FileEvent.latestSequence() + ")");
            }
            Thread.yield();
        }
    }

    /**
     * Notifies the listeners that the specified watched file has changed.
     */
    private void dispatchEvent(FileEvent event) {
        // Updating lastActivity on every event keeps the watchdog in create quiet.
        lastActivity = System.currentTimeMillis();

        Path watchedPath = event.path();
        if (!FileUtils2.isAbsolutePath(watchedPath))
            throw new BugException(watchedPath.toString() + " must be absolute");
        log.trace("file change event for " + watchedPath);

        // Events go to the watchers of ancestor paths; recursive changes also to watchers below the changed path
        List<Path> watchedPaths;
        // Keys and handler sets are copied under the lock and handlers run without it, so a
        // handler may call watch or unwatch while it is being notified.
        synchronized (this) {
            watchedPaths = new ArrayList<>(watchers.keys());
        }
        // Matching is a lowercase string prefix test, so case differences are ignored. An event
        // for /w/sub/a.txt reaches a watcher on /w unchanged. A RECURSIVE event on /w gives a
        // watcher on /w/sub a new RECURSIVE event for /w/sub, which takes its own sequence number
        // and a recent-events slot.
        String eventLower = watchedPath.toString().toLowerCase();
        for (Path watcher : watchedPaths) {
            String watcherLower = watcher.toString().toLowerCase();
            FileEvent actualEvent;
            if (eventLower.startsWith(watcherLower)) {
                actualEvent = event;
            } else if (watcherLower.startsWith(eventLower) && event.kind() == ChangeType.RECURSIVE) {
                actualEvent = new FileEvent(watcher, ChangeType.RECURSIVE);
            } else
                continue;

            List<FileChangeHandler> listeners;
            synchronized (this) {
                listeners = new ArrayList<>(watchers.get(watcher));
            }
            for (FileChangeHandler listener : listeners) {
                listener.handleChange(actualEvent);
            }
        }
    }

    /**
     * Returns the <code>path</code> if it is a directory, otherwise the nearest
     * existing ancestor directory, which may be needed to watch the path.
     */
    @Nullable
    private static Path existingDirectory(Path path) {
        // For /w/new.txt where only /w exists, /w is returned, and an existing directory is
        // returned as it is. The result is null when no ancestor exists.
        if (!Files.isDirectory(path))
            path = path.getParent();
        while (path != null && !Files.exists(path))
            path = path.getParent();
        return path;
    }
}
