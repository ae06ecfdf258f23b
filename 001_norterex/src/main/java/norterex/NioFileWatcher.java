/*
 * Implements the backend on a java.nio WatchService, which watches single directories, so each
 * directory of a watched tree is registered through VisitDirectoryWatcher and released through
 * UnwatchVisitor. takeEvent polls ready keys, turns their entries into FileEvents and returns them
 * in batches along with the trigger semaphores whose files appeared. handleEvent creates such a
 * trigger file in a private temporary directory, and its creation event marks the point up to
 * which earlier events were collected. The maps shared with the visitors and the notifier thread
 * are guarded by lock.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Java-7 OS-independent file monitor based on a {@link WatchService}.
 * <p/>
 * Trigger files created in a temporary directory tell when all events
 * preceding a {@link #handleEvent} call have been collected.
 */
public final class NioFileWatcher implements FileMonitorBackend {
    static final Logger2 log = Log.getLogger("sc.file.monitor.worker.nio");
    static final WatchEvent.Kind[] eventKinds = new WatchEvent.Kind[]{StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
            StandardWatchEventKinds.ENTRY_MODIFY};

    private final Path tempDir;

    final WatchService watchService;
    /**
     * Guards registeredPaths, pathsByKey, watchCounts and pendingSemaphores, which the notifier
     * thread, handleEvent callers and the directory visitors all touch.
     */
    final Object lock = new Object();

    /**
     * Holds the roots passed to registerWatch; takeEvent walks again each root that holds an
     * excluded changed path.
     */
    private final Set<Path> registeredPaths = new HashSet<>();
    /**
     * Maps each watch key to its directory in both directions: takeEvent resolves keys to
     * directories, and UnwatchVisitor removes entries by directory.
     */
    final BiMap<WatchKey, Path> pathsByKey = new BiMap<>();
    /**
     * Counts registrations per directory; UnwatchVisitor lowers the count and cancels the key only
     * when it reaches zero.
     */
    final Map<Path, Integer> watchCounts = new HashMap<>();
    final Set<Path> pendingPaths = new HashSet<>();
    /**
     * Maps each trigger file to the semaphore waiting for its creation event. An entry leaves when
     * that event arrives or on overflow.
     */
    private final Map<Path, TriggerSemaphore> pendingSemaphores = new HashMap<>();

    private final ExclusionPolicy exclusions;
    /**
     * Set by the shutdown hook. handleEvent then refuses new triggers, and UnwatchVisitor ends its
     * walk at once.
     */
    volatile boolean stopped;

    @Nullable
    public static FileMonitorBackend create(@NotNull Path tempDirParent, @NotNull ExclusionPolicy exclusions) {
        try {
            return new NioFileWatcher(tempDirParent, exclusions);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    private NioFileWatcher(@NotNull Path tempDirParent, @NotNull ExclusionPolicy exclusions) throws IOException {
        this.exclusions = exclusions;
        watchService = FileSystems.getDefault().newWatchService();

        // The trigger files live in a temporary directory below the given parent.
        tempDir = Files.createTempDirectory(tempDirParent, "com.example.sc.filemonitor");
        // Watches the temporary directory itself so that trigger files created in it produce
        // events. The shutdown hook marks the watcher stopped and then clears the trigger files
        // and directory through poll.
        registerTree(tempDir, true);
        ShutdownHooks.addHook("NioWorker", () -> {
            stopped = true;
            poll();
        });
    }

    @Override
    public boolean registerWatch(@NotNull Path watcher, @Nullable Path triggerBaseDir) throws IOException {
        long start = System.currentTimeMillis();
        log.info("Adding watch for '" + watcher + "', canonical: '" + FileUtils2.toRealPathOrSelf(watcher, log) + "'");

        synchronized (lock) {
            registeredPaths.add(watcher);
        }
        registerTree(watcher, true);

        long end = System.currentTimeMillis();
        log.info("  ... took " + (end - start) + "ms [" + watcher + "]");
        return true;
    }

    @Override
    public void unregisterWatch(@NotNull Path watcher) {
        long start = System.currentTimeMillis();
        log.info("Removing watch for '" + watcher + "', canonical: '" + FileUtils2.toRealPathOrSelf(watcher, log) + "'");

        synchronized (lock) {
            registeredPaths.remove(watcher);
        }

        try {
            Files.walkFileTree(watcher.toAbsolutePath(), new UnwatchVisitor(this));
        } catch (IOException e) {
            log.warn(e.getMessage());
        }
        long end = System.currentTimeMillis();
        log.info("  ... took " + (end - start) + "ms [" + watcher + "]");
    }

    @Override
    public boolean handleEvent(@NotNull CountingLatch termination) throws IOException {
        Path eventFile;
        // Creating the file and recording its semaphore happen under the same lock that takeEvent
        // holds while matching changed paths, so the creation event cannot be looked up before the
        // semaphore exists. Once stopped, false is returned and the latch is left alone.
        synchronized (lock) {
            if (stopped)
                return false;
            eventFile = Files.createTempFile(tempDir, "lock", null);
            pendingSemaphores.put(eventFile, TriggerSemaphore.create(termination));
        }
        return true;
    }

    @Override
    public Pair<Collection<FileEvent>, Set<TriggerSemaphore>> takeEvent() throws IOException {
        // Collects across several keys until poll finds none ready, then returns the whole batch.
        // With nothing collected it sleeps 100 ms and polls again, so it returns normally only
        // with at least one event or semaphore. Interrupts during the sleep are ignored.
        Set<TriggerSemaphore> semaphores = new HashSet<>();
        List<FileEvent> fileEvents = new ArrayList<>();
        List<Path> triggersToClear = new ArrayList<>();
        Set<Path> mayHaveExcludedChanges = new HashSet<>();
        Set<Path> mayNeedRewatch = new HashSet<>();
        for (; ; ) {
            WatchKey key = watchService.poll();
            if (key == null) {
                if (fileEvents.size() > 0 || semaphores.size() > 0) {
                    Pair<Collection<FileEvent>, Set<TriggerSemaphore>> result =
                            new Pair<Collection<FileEvent>, Set<TriggerSemaphore>>(fileEvents, semaphores);
                    // Trigger files are deleted and roots are walked again only after the batch is
                    // built. The deletion events that follow land in tempDir and are filtered out
                    // in a later round.
                    deleteAll(triggersToClear);
                    for (Path dir : mayNeedRewatch) {
                        // Walk the watched tree again without registering its root once more.
                        log.info("Rewatching " + dir);
                        registerTree(dir, false);
                    }
                    return result;
                }
                try {
                    Thread.sleep(100 /*ms*/);
                } catch (InterruptedException e) {
                }
                continue;
            }
            Path namedDirectory;
            synchronized (lock) {
                namedDirectory = pathsByKey.get(key);
            }
            // A key with no directory, such as one removed by UnwatchVisitor, is skipped without a
            // reset.
            if (namedDirectory == null)
                continue;

            Assertions.assertTrue(namedDirectory.isAbsolute());
            List<WatchEvent<?>> watchEvents = key.pollEvents();
            List<Path> changedPaths = new ArrayList<>(watchEvents.size());

            Set<Path> createdDirectories = new HashSet<>();
            Set<Path> removedFiles = new HashSet<>();
            for (WatchEvent<?> event : watchEvents) {
                WatchEvent.Kind<?> kind = event.kind();
                // On overflow, single events are lost, so all pending triggers are released at
                // once and one RECURSIVE event for the key's directory stands for the rest. The
                // break skips the key's remaining entries, while paths gathered before it are
                // still handled below.
                if (kind == StandardWatchEventKinds.OVERFLOW) {
                    log.warn("FileMonitor overflow; everything is considered as dirty.");
                    synchronized (lock) {
                        triggersToClear.addAll(pendingSemaphores.keySet());
                        semaphores.addAll(pendingSemaphores.values());
                        pendingSemaphores.clear();
                    }
                    fileEvents.add(new FileEvent(namedDirectory, ChangeType.RECURSIVE));
                    break;
                }

                @SuppressWarnings("unchecked")
                WatchEvent<Path> castEvent = (WatchEvent<Path>) event;
                Path eventPath = namedDirectory.resolve(castEvent.context());
                if (log.isDebugEnabled())
                    log.debug("Modification " + eventPath + "(kind=" + kind + ")");
                changedPaths.add(eventPath);

                // A failure to register the new directory is logged, and the directory still
                // counts as created.
                if (kind == StandardWatchEventKinds.ENTRY_CREATE && PathUtils.isDirectoryNoFollowLinks(eventPath)) {
                    // Set up notifications for the new directory right away
                    // (in case other changes come while we're processing
                    // the rest of the notification list).
                    try {
                        registerTree(eventPath, true);
                    } catch (IOException e) {
                        log.warn(e.getMessage());
                    }
                    createdDirectories.add(eventPath);
                } else if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
                    removedFiles.add(eventPath);
                }
            }

            synchronized (lock) {
                // A pending trigger file releases its semaphore, stamped with
                // FileEvent.latestSequence(), the next number to be handed out, so each event made
                // before it has a lower number. Other entries in tempDir, or tempDir itself, are
                // dropped, and anything else becomes a FileEvent. A created directory or a deleted
                // entry gives RECURSIVE, for example deleting /w/old, and other entries give
                // MODIFIED.
                for (Path triggerFile : changedPaths) {
                    TriggerSemaphore trigger = pendingSemaphores.remove(triggerFile);
                    if (trigger != null) {
                        trigger.setTriggerSequenceNumber(FileEvent.latestSequence());
                        semaphores.add(trigger);
                        triggersToClear.add(triggerFile);
                    } else if (!triggerFile.getParent().equals(tempDir) && !triggerFile.equals(tempDir)) {
                        // An excluded path still yields an event, but it is marked so that the
                        // roots containing it are walked again before the batch returns.
                        if (exclusions.isExcluded(triggerFile))
                            mayHaveExcludedChanges.add(triggerFile);
                        ChangeType changeType = (createdDirectories.contains(triggerFile) || removedFiles.contains(triggerFile))
                                ? ChangeType.RECURSIVE
                                : ChangeType.MODIFIED;
                        fileEvents.add(new FileEvent(triggerFile, changeType));
                    }
                }
            }

            // The key is no longer valid, e.g. if the directory was deleted
            if (!key.reset()) {
                // When the key can no longer be reset, its directory mapping and count are dropped
                // together.
                synchronized (lock) {
                    Path path = pathsByKey.remove(key);
                    if (path != null)
                        watchCounts.remove(path);
                }
            }

            synchronized (lock) {
                // Compute mayNeedRewatch for below
                for (Path p : mayHaveExcludedChanges) {
                    for (Path q : registeredPaths) {
                        if (PathConverter.relativize(q, p) != null)
                            mayNeedRewatch.add(q);
                    }
                }
            }
        }
    }

    @Override
    public int pendingEventCount() {
        synchronized (lock) {
            // Counts the trigger files still waiting for their creation event.
            return pendingSemaphores.size();
        }
    }

    @Override
    public void poll() {
        // Releases the trigger directory's watch, deletes the remaining empty files whose names
        // start with "lock", then deletes the directory; a failed delete is only logged.
        log.info("Disposing file monitor");
        Path triggerDir = tempDir;
        unregisterWatch(triggerDir);
        List<Path> semaphoreFiles = FileUtils2.listFilesQuietly(triggerDir);
        for (Path file : semaphoreFiles) {
            if (PathUtils.getName(file).startsWith("lock") && PathUtils.getSize(file) == 0) {
                PathUtils.deleteFile(file);
            }
        }
        if (PathUtils.deleteFile(triggerDir)) {
            log.info("Deleted " + triggerDir);
        } else {
            log.warn("Couldn't delete " + triggerDir);
        }
    }

    @Override
    public void close() {
        // Logs every watch key with its directory, validity and watchable, sorted by directory;
        // nothing is cancelled.
        synchronized (lock) {
            Set<Map.Entry<WatchKey, Path>> keys = pathsByKey.entrySet();
            log.info("=== NIO monitor registered watches (" + keys.size() + ") ===");
            for (Map.Entry<WatchKey, Path> entry : CollectionUtils.sortedCopy(keys, (a, b) -> Comparators.compareNullable(a.getValue(), b.getValue())))
                log.info("" + entry.getValue() + " [" + entry.getKey().isValid() + "," + entry.getKey().watchable() + "]");
        }
    }

    private void registerTree(@NotNull Path rootPath, boolean includeRoot) throws IOException {
        try {
            // Builds the excluder once for the absolute root and hands it to VisitDirectoryWatcher
            // along with includeRoot.
            rootPath = rootPath.toAbsolutePath();
            DirectoryExcluder excluder = exclusions.directoryExcluder(rootPath);
            Files.walkFileTree(rootPath, new VisitDirectoryWatcher(this, excluder, includeRoot));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            // Undo the watches registered so far
            unregisterWatch(rootPath);
            throw e;
        }
    }

    /**
     * Deletes the given trigger files.
     */
    private static void deleteAll(List<Path> triggersToClear) {
        for (Path trigger : triggersToClear) {
            PathUtils.deleteFile(trigger);
        }
    }

}
