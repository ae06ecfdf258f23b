/*
 * Watches directories on Windows. Each registered path is mapped to a watch root, usually its
 * drive root, and one WindowsFileWatcher per root runs on the given executor. Watchers pass
 * batches of FileEvents to onNativeEvents, which queues them for the blocking takeEvent.
 * touchTrigger creates and deletes a temp file with the trigger prefix; when an event matching
 * that file arrives, its TriggerSemaphore gets the event's sequence number and becomes ready.
 * Events on trigger files are filtered out of the queue, and so are deletions of trigger
 * directories.
 */
package norterex;

import com.sun.jna.platform.win32.Kernel32;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.DosFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Monitor implementation that uses the WIN32 Filesystem API.
 */
final class WindowsFileMonitor implements FileMonitorBackend {
  private static final @NotNull Logger2 LOG = Log.getLogger("sc.file.monitor.worker.windows.main");

  /**
   * All three are read once, when the class loads, so later changes to the settings have no effect
   * here.
   */
  private static final boolean watchNonFixedDrives;
  private static final boolean watchUncPaths;
  private static final boolean checkOtherAttributes;

  static {
    watchNonFixedDrives = new WatchNonFixedDrivesSetting().getValueSynchronized();
    watchUncPaths = new WatchUncPathsPropDesc().getValueSynchronized();
    checkOtherAttributes = new WindowsDirectoryMountFixPropDesc().getValueSynchronized();
  }

  /**
   * Returns null when JNA is unavailable. With no size given, the buffer is 256 * 1024 = 262144.
   */
  public static @Nullable FileMonitorBackend create(@Nullable Integer bufferSize, @NotNull Executor executor, @NotNull String triggerPrefix) {
    Assertions.assertTrue(Platform2.isWindows());
    Assertions.assertTrue(triggerPrefix.length() > 2);

    final int finalSize = bufferSize == null ? 256 * 1024 : bufferSize;
    return FileMonitor.isJnaPresent() ? new WindowsFileMonitor(finalSize, executor, triggerPrefix) : null;
  }

  /**
   * takeEvent synchronizes only on lock, so a caller blocked there does not hold the instance
   * monitor that the other methods use.
   */
  private final @NotNull Object lock = new Object();

  private final int bufferSize;
  private final Executor executor;
  private final @NotNull String triggerPrefix;
  /**
   * Maps each watch root to its MonitorTarget, which holds the watcher and the registered PathPair
   * entries: a path and an optional trigger directory.
   */
  private final @NotNull Map watches = new HashMap();
  /**
   * Maps each trigger file to the semaphore waiting for its event. A semaphore moves to
   * readyTriggers once a matching event arrives, and takeEvent drains that set.
   */
  private final @NotNull Map pendingTriggers = new HashMap();
  private final @NotNull Set readyTriggers = new HashSet();
  private final @NotNull List pendingEvents = new LinkedList();

  private WindowsFileMonitor(int bufferSize, @NotNull Executor executor, @NotNull String triggerPrefix) {
    this.bufferSize = bufferSize;
    this.executor = executor;
    this.triggerPrefix = triggerPrefix;
  }

  @Override
  public synchronized boolean registerWatch(@NotNull Path path, @Nullable Path triggerDir) throws IOException {
    if (!Files.isDirectory(path)) {
      throw new IOException("Directory '" + path + "' does not exist anymore.");
    }

    if (Files.isSymbolicLink(path)) {
      throw new IOException("Directory '" + path + "' is a symlink.");
    }

    final Path root = resolveWatchRoot(path);
    if (root == null) {
      LOG.warn("Skipping " + path + " from monitoring.");
      return false;
    }

    MonitorTarget target = (MonitorTarget)watches.get(root);

    if (target == null) {
      final WindowsFileWatcher newWatcher = new WindowsFileWatcher(root, this, bufferSize);

      // Each root gets one watcher task, started on the executor before the root is recorded in
      // watches.
      executor.execute(newWatcher);
      newWatcher.wakeUp();
      ThreadUtils.sleepSeconds(0.1d);

      LOG.info("Starting to watch " + root);

      target = new MonitorTarget(root, newWatcher);
      watches.put(root, target);
    }

    final Iterator i = target.entries.iterator();
    while (i.hasNext()) {
      final PathPair pathPair = (PathPair)i.next();
      if (pathPair.first.equals(path)) {
        throw new BugException(path + " " + target.entries);
      }
    }

    target.entries.add(new PathPair(path, triggerDir));
    return true;
  }

  @Override
  public synchronized void unregisterWatch(Path path) throws IOException {
    MonitorTarget target = null;
    PathPair pair = null;

    for (Iterator i = watches.values().iterator(); i.hasNext();) {
      if (target != null) {
        break;
      }
      MonitorTarget t = (MonitorTarget)i.next();
      for (Iterator j = t.entries.iterator(); j.hasNext();) {
        PathPair p = (PathPair)j.next();
        if (p.first.equals(path)) {
          target = t;
          pair = p;
          break;
        }
      }
    }

    if (target == null) {
      LOG.warn("Couldn't find " + path + " to unwatch.");
      return;
    }

    if (target.entries.size() > 1) {
      target.entries.remove(pair);
    } else {
      LOG.info("Stopping to watch " + target.root);

      try {
        // The last entry of a root: a trigger is touched with a fresh zero latch, and the finally
        // block tears the root down even if that throws.
        touchTrigger(target, new CountingLatch(0));
      } finally {
        target.entries.remove(pair);
        target.listener.stop();
        watches.remove(target.root);
      }
    }
  }

  @Override
  public synchronized boolean handleEvent(@NotNull CountingLatch noMonitorEventsSemaphore) throws IOException {
    if (watches.size() == 0) {
      return true;
    } else {
      boolean allTriggered = true;
      for (Iterator i = watches.values().iterator(); i.hasNext();) {
        MonitorTarget t = (MonitorTarget)i.next();
        allTriggered = touchTrigger(t, noMonitorEventsSemaphore) && allTriggered;
      }
      if (!allTriggered) {
        LOG.warn("Not all directories could be triggered");
      }
      return allTriggered;
    }
  }

  @Override
  public @NotNull Pair takeEvent() {

    final List events;
    final Set triggers;
    synchronized (lock) {
      while (pendingEvents.isEmpty() && readyTriggers.isEmpty()) {
        ThreadUtils.waitOn(lock);
      }

      events = new ArrayList(pendingEvents);
      triggers = new HashSet(readyTriggers);
      pendingEvents.clear();
      readyTriggers.clear();
    }

    return new Pair(events, triggers);
  }

  @Override
  public synchronized int pendingEventCount() {
    return pendingTriggers.size();
  }

  @Override
  public synchronized void poll() throws IOException {
    for (Iterator i = watches.values().iterator(); i.hasNext();) {
      final MonitorTarget t = (MonitorTarget)i.next();
      touchTrigger(t, new CountingLatch(0));
      t.listener.stop();
    }
  }

  @Override
  public void close() {
    LOG.info("WIN32 monitor - no debug information available");
  }

  /**
   * Holds the instance monitor first and then lock, so any code taking both must take them in that
   * order.
   */
  synchronized void onNativeEvents(List events) {
    synchronized (lock) {
      // Collects the trigger directories of all entries, rebuilt for each batch.
      Set otherWatchRoots = new HashSet();
      for (Iterator i = watches.values().iterator(); i.hasNext();) {
        MonitorTarget monitor = (MonitorTarget)i.next();
        for (Iterator j = monitor.entries.iterator(); j.hasNext();) {
          PathPair pathPair = (PathPair)j.next();
          Path triggerDir = pathPair.second;
          if (triggerDir != null) {
            otherWatchRoots.add(triggerDir);
          }
        }
      }

      for (Iterator i = events.iterator(); i.hasNext();) {
        FileEvent e = (FileEvent)i.next();

        if (pendingTriggers.size() > 0) {

          // Iterates over a copy of the keys, so matched triggers can be removed from the map
          // during the loop.
          List sortedPendingTriggers = new ArrayList(pendingTriggers.keySet());
          for (Iterator j = sortedPendingTriggers.iterator(); j.hasNext();) {
            Path triggerFile = (Path)j.next();
            if (WatchMatcher.matches(e, triggerFile)) {
              final TriggerSemaphore triggerSemaphore = (TriggerSemaphore)pendingTriggers.remove(triggerFile);
              triggerSemaphore.setTriggerSequenceNumber(e.sequence());
              readyTriggers.add(triggerSemaphore);
            }
          }
        }

        // A file whose name starts with the prefix, directly inside a trigger directory, is
        // dropped, as is a deletion of a trigger directory itself. Such events still resolved
        // triggers above.
        Path path = e.path();
        if ((PathUtils.getName(path).startsWith(triggerPrefix) && otherWatchRoots.contains(path.getParent())) ||
          // delete event for our monitor registered path
          (e.kind() == ChangeType.DELETED && otherWatchRoots.contains(path))) {
          // skip
        } else {
          pendingEvents.add(e);
        }
      }
      // Runs even when the batch queued nothing; takeEvent re-checks its condition in a loop.
      lock.notify();
    }
  }

  /**
   * Uses the first entry whose trigger directory exists and returns true after touching it. Every
   * caller holds the instance monitor, which onNativeEvents also needs, so no event for the new
   * file is handled before its semaphore is registered.
   */
  private boolean touchTrigger(final MonitorTarget target, final CountingLatch noMonitorEventsSemaphore) throws IOException {
    boolean isTriggerDirDefined = false;
    for (Iterator i = target.entries.iterator(); i.hasNext();) {
      PathPair e = (PathPair)i.next();
      Path triggerDir = e.second;
      // Set when an entry has no trigger directory. It only changes the text of the warning below.
      if (triggerDir == null) {
        isTriggerDirDefined = true;
      } else if (!Files.isDirectory(triggerDir)) {
        LOG.warn("Trigger directory '" + triggerDir + "' does not exist.");
      } else {
        if (LOG.isDebugEnabled()) {
          LOG.debug(() -> "Touch trigger file in " + triggerDir + " (triggerFilePrefix=" + triggerPrefix + ")");
        }

        Path triggerFile = null;
        try {
          // A creation failure is logged and rethrown to the caller.
          triggerFile = Files.createTempFile(triggerDir, triggerPrefix, null);
        } catch (IOException ex) {
          LOG.warn("Could not create trigger file with prefix " + triggerPrefix + " in " + triggerDir);
          throw ex;
        }

        final TriggerSemaphore triggerSemaphore = TriggerSemaphore.create(noMonitorEventsSemaphore);

        pendingTriggers.put(triggerFile, triggerSemaphore);

        // The file is deleted at once; the events its creation and deletion cause are what resolve
        // the semaphore.
        PathUtils.deleteFile(triggerFile);
        if (LOG.isDebugEnabled()) {
          LOG.debug(" ... done");
        }
        return true;
      }
    }

    LOG.warn(
      "Couldn't determine any trigger directory for '" + target.root + "' " +
        (isTriggerDirDefined ? " (no valid trigger directory)" : "") + ".");
    return false;
  }

  /**
   * With the attribute check on, walks up from the path, reading DOS attributes without following
   * links. The first ancestor of type other becomes the root, if driveRootOf accepts it; an
   * unreadable ancestor ends the walk. Otherwise "D:\work\src" finds ":\" at index 1 and resolves
   * "D:\". A path without ":\" is returned as-is when it starts with "\\" and UNC watching is on,
   * and null otherwise.
   */
  private static @Nullable Path resolveWatchRoot(final Path absolutePath) {
    if (checkOtherAttributes) {
      Path path = absolutePath;
      while (path != null) {
        final DosFileAttributes dosFileAttributes;
        try {
          dosFileAttributes = Files.readAttributes(path, DosFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (IOException e) {
          LOG.error(e.getMessage());
          break;
        }
        if (dosFileAttributes.isOther()) {
          final Path _path = WindowsFileMonitor.driveRootOf(path.toString());
          if (_path != null) {
            return _path;
          } else {
            LOG.warn("Path '" + absolutePath + "' is of type 'other', but no drive root.");
          }
        }
        path = path.getParent();
      }
    }

    final String str = PathUtils.getAbsolutePath(absolutePath);
    final int i = str.indexOf(":\\");
    if (i == -1) {
      if (str.startsWith("\\\\") && watchUncPaths) {
        return absolutePath;
      }
      return null;
    }

    return driveRootOf(str.substring(0, i + 2));
  }

  /**
   * Paths.get runs before the drive check, so a malformed string throws even when null would be
   * returned.
   */
  private static @Nullable Path driveRootOf(@NotNull String s) {
    final Path result = Paths.get(s);
    // 3 is DRIVE_FIXED
    return Kernel32.INSTANCE.GetDriveType(s) == 3 || watchNonFixedDrives ? result : null;
  }
}
