/*
 * Starts and stops background work tied to repository roots. For a valid repository, scheduleRoot
 * gives a per-root RootScheduleListener to the garbage-collect scheduler and runs a refresh
 * performance check on the root path. That listener records each published notification in taskMap
 * under the root. unschedule and unscheduleAll close those notifications, clear the pending and
 * finished state, and dismiss problems in the problem reporter. They do all of this while holding
 * this object's lock, the same lock the listener takes when recording.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public final class RootScheduler {
  private static final Logger2 LOG = Log.getLogger("norterex.project.ui");

  private final CommandContext config;
  private final RepositoryPathFormatter fileSystem;
  private final RepositoryClientFactory environment;
  private final IdleTaskScheduler index;
  private final TimestampedItemProvider scheduler;
  private final RepositoryProblemReporter workQueue;
  private final RefreshPerformanceChecker noticeBox;
  /**
   * Maps each root path to the set of its published notifications. It is package-visible so
   * RootScheduleListener can add entries under this object's lock.
   */
  final MultiMap taskMap;
  private final Map pending;
  private final MultiMap finished;
  /**
   * Package-visible so RootScheduleListener can forward publish and snooze calls to it.
   */
  final NotificationHandler listener;
  private final Dispatcher context;

  public RootScheduler(CommandContext config, @NotNull RepositoryPathFormatter fileSystem, RepositoryClientFactory environment, GlobalsProvider globals, IdleTaskScheduler index, @NotNull NotificationHandler listener, @NotNull Dispatcher context, @NotNull GitExecutableProvider gitExecutables, @NotNull TimestampedItemProvider scheduler, @NotNull HostingProviders hostingProviders, @NotNull GlobalSettings globalSettings, @NotNull ChangeRegistry changeRegistry, @NotNull UsageStats usageStats, @NotNull AppPaths appPaths, @NotNull Executor executor, @NotNull ShellScope shellScope) {
    this.taskMap = MultiMap.newSetMultimap();
    this.pending = new HashMap();
    this.finished = MultiMap.newSetMultimap();

    this.config = config;
    this.fileSystem = fileSystem;
    this.environment = environment;
    this.index = index;
    this.listener = listener;
    this.context = context;
    this.scheduler = scheduler;
    // The problem reporter is built here from the shared services and is exposed through
    // getWorkQueue.
    this.workQueue = new RepositoryProblemReporter(config, fileSystem, environment, globals, listener, context, hostingProviders, globalSettings, changeRegistry, usageStats, appPaths, executor, shellScope);
    this.noticeBox = new RefreshPerformanceChecker(gitExecutables, listener);
  }

  @NotNull
  public FileEventListener getWorkQueue() {
    return this.workQueue;
  }

  /**
   * Must not be called on the SWT thread, which checkNotSwtThread enforces. A repository whose
   * validity is not VALID is skipped silently, so neither garbage collection nor the performance
   * check runs for it.
   */
  public void scheduleRoot(RepositoryInfo repository, FsPath fsPath) {
    DisplayManager.checkNotSwtThread();

    if (repository.getValidity() != ValidityStatus.VALID) {
      return;
    }
    LOG.debug("Scheduling root-related tasks for " + repository.getRootPath() + ".");

    Path path = repository.getRootPath();

    // A new listener is created for each call and bound to this root path.
    RootScheduleListener scheduleListener = new RootScheduleListener(this, path);
    GarbageCollectScheduler.scheduleGarbageCollect(repository, fsPath, this.config, this.fileSystem, this.index, scheduleListener, this.context, this.environment, this.scheduler);

    this.noticeBox.check(path);
  }

  public void unschedule(Path path) {
    LOG.debug("Unscheduling root-related tasks for " + path + ".");

    synchronized (this) {
      // Every notification is closed with false before removeAll runs, so the loop sees the path's
      // full set rather than an emptied one.
      for (Notification2 notification : (Set<Notification2>) this.taskMap.get(path)) {
        notification.close(false);
      }

      this.taskMap.removeAll(path);
      this.pending.remove(path);
      this.finished.removeAll(path);

      this.workQueue.dismissProblems(path);
    }
  }

  public void unscheduleAll() {
    synchronized (this) {
      // The keys are copied into a new HashSet so that removeAll changing taskMap does not affect
      // the outer loop.
      for (Path path : new HashSet<Path>(this.taskMap.keys())) {
        for (Notification2 notification : (Set<Notification2>) this.taskMap.get(path)) {
          notification.close(false);
        }

        this.taskMap.removeAll(path);
      }
      this.pending.clear();
      this.finished.clear();
      this.workQueue.dismissAllProblems();
    }
  }
}
