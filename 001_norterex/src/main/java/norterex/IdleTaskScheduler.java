package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link BackgroundRunner} which ensures that a frame must be idle for a specific amount
 * of time before any task for that frame is run.
 *
 */
public final class IdleTaskScheduler implements BackgroundRunner {

  /**
   * Read on every use through idleDelayMillis, so a changed value applies to the next scheduling
   * decision without a restart; the unit is seconds.
   */
  private static final IntegerProperty idleDelay = new IdleDelaySetting();
  static final Logger2 log = Log.getLogger("norterex.backgroundTask");

  private final MultiMap registry;
  private final List globalTasks;
  private final Map pathTasks;
  final Map idleFrames;
  private final DelayedTask timer;
  private final Executor executor;
  private final ListenerInstaller listenerInstaller;
  /**
   * Last start of global tasks, used to throttle them.
   */
  private long lastGlobalRun;
  /**
   * Task listeners to be notified when tasks are done executing.
   */
  private final List completionListeners;

  public IdleTaskScheduler(@NotNull Executor executor) {
    this.registry = MultiMap.newSetMultimap();
    this.globalTasks = new ArrayList();
    this.pathTasks = new HashMap();
    this.idleFrames = new HashMap();
    this.completionListeners = new ArrayList();
    this.executor = executor;

    // The timer callback takes the same monitor as the public methods, so processTasks never runs
    // concurrently with registration or scheduling.
    this.timer =
        DelayedTask.createNow(
            () -> {
              synchronized (this) {
                processTasks();
              }
            });
    this.listenerInstaller = new ListenerInstaller(this);

    // The nested syncExec runs the listener installer on the display thread, blocking the
    // constructor until it has finished.
    DisplayManager.syncExec(
        () -> {
          DisplayManager.syncExec(this.listenerInstaller);
        });
  }


  /**
   * Schedule a path-specific task. It runs once all frames registered for <code>path</code> are
   * idle.
   */
  @Override
  public synchronized void schedule(Path path, Runnable r, TaskState state) {
    log.debug("Scheduling " + r + " for " + path + " at level " + state + ".");
    // Path tasks are not de-duplicated: scheduling the same runnable twice for a path runs it
    // twice.
    var tasks = (List) pathTasks.computeIfAbsent(path, p -> new ArrayList());
    tasks.add(r);
    processTasks();
  }

  /**
   * Schedule a global task. Global tasks run when all frames are idle, at most once per idle
   * delay.
   */
  @Override
  public synchronized void schedule(Runnable r) {
    log.debug("Scheduling " + r);
    // Global tasks are de-duplicated by equals, so repeated scheduling of one runnable queues it
    // once.
    if (!globalTasks.contains(r)) {
      globalTasks.add(r);
    }
    processTasks();
  }

  @Override
  public synchronized void unschedule(Runnable r) {
    log.debug("Unscheduling " + r);
    // Only global tasks can be unscheduled; path tasks stay queued until they run or their path
    // loses its last frame.
    globalTasks.remove(r);
  }

  /**
   * This method is like {@link #register(Path, RepositoryFrame)} but does nothing if
   * <code>path</code> is already registered for <code>frame</code>.
   */
  public synchronized void registerIfNew(Path path, RepositoryFrame frame) {
    if (pathsFor(frame).contains(path)) {
      return;
    }
    register(path, frame);
  }

  /**
   * Registers <code>path</code> for <code>frame</code> so that {@link #processTasks} can tell
   * which paths are backed by which frames. Also keeps track of frames for the purposes of idle
   * detection.
   */
  public synchronized void register(Path path, RepositoryFrame frame) {
    log.debug("Registering " + path + " for " + frame + ".");
    Assertions.assertTrue(!registry.get(path).contains(frame));
    // Checked before the put, because afterwards the frame would always count as registered.
    int firstInstance = !isFrameRegistered(frame) ? 1 : 0;
    registry.put(path, frame);

    if (firstInstance == 0) {
      processTasks();
    } else {
      log.debug("  ... frame is new, installing listeners.");
      // A null entry marks a frame as known but not idle, so it blocks global tasks and tasks for
      // its paths until the listener reports a level.
      idleFrames.put(frame, null);
      DisplayManager.asyncExec(
          () -> {
            synchronized (this) {
              // The runnable is deferred, so the frame may have been closed before it runs;
              // installing listeners on a disposed shell is skipped.
              if (frame.getShell().isDisposed()) {
                return;
              }
              setIdleLevel(frame, this.listenerInstaller.install(frame));
              processTasks();
            }
          },
          frame);
    }
  }

  /** Reverses {@link #register}. */
  public synchronized void unregisterIfPresent(Path path, RepositoryFrame frame) {
    if (!pathsFor(frame).contains(path)) {
      return;
    }
    unregister(path, frame);
  }

  /** Reverses {@link #register}. */
  public synchronized void unregister(Path path, RepositoryFrame frame) {
    log.debug("Unregistering " + path + " for " + frame + ".");
    Assertions.assertTrue(registry.get(path).contains(frame));
    Assertions.assertTrue(this.idleFrames.containsKey(frame));
    registry.remove(path, frame);
    // Once no frame backs a path, its pending tasks are dropped rather than kept for a later
    // registration.
    if (registry.get(path).isEmpty()) {
      log.debug("  ... removing all tasks for root.");
      pathTasks.remove(path);
    }
    if (!isFrameRegistered(frame)) {
      log.debug("  ... frame is obsolete, removing.");
      this.idleFrames.remove(frame);
    }
    processTasks();
  }

  /** Reverses all calls to {@link #register} for <code>frame</code>. */
  public synchronized void unregisterAll(RepositoryFrame frame) {
    // pathsFor returns a fresh set, so unregister can change the registry while this loop runs.
    Set paths = pathsFor(frame);
    for (Path tree : (Set<Path>) paths) {
      unregister(tree, frame);
    }
  }

  /**
   * Adds a listener that is notified when all tasks have been executed.
   */
  public void addCompletionListener(@NotNull TasksListener l) {
    synchronized (completionListeners) {
      completionListeners.add(l);
    }
  }

  private Set pathsFor(RepositoryFrame frame) {
    Set paths = new HashSet();
    for (Path tree : (Set<Path>) registry.keys()) {
      if (registry.get(tree).contains(frame)) {
        paths.add(tree);
      }
    }
    return paths;
  }

  /**
   * Must be called whenever the global state changes (idle level changes, tasks are scheduled,
   * unregistrations occur, etc.). Looks for eligible tasks to be run and schedules a timer.
   */
  private void processTasks() {
    log.debug("Processing tasks");

    var now = System.currentTimeMillis();
    var delay = idleDelayMillis();
    var idleFramesBefore = new HashSet();
    var allFrames = idleFrames.keySet();
    for (RepositoryFrame frame : (Set<RepositoryFrame>) allFrames) {
      if (frame.isBusy()) {
        continue;
      }
      var idleLevel = (TimedState) idleFrames.get(frame);
      if (idleLevel == null) {
        continue;
      }
      // A frame counts as idle only after its state is at least one delay old; with a 300 second
      // delay, a state stamped at 10:00:00 qualifies from 10:05:00.
      if (idleLevel.getTimestamp() > now - delay) {
        continue;
      }
      idleFramesBefore.add(frame);
    }

    if (idleFramesBefore.isEmpty()) {
      log.debug(" ... no idle frames.");
      rescheduleTimer();
      return;
    }

    List ready = new ArrayList();
    // Global tasks need every known frame idle and at least one full delay since the last global
    // run.
    if (idleFramesBefore.containsAll(allFrames) && lastGlobalRun < now - delay) {
      log.debug(" ... all frames idle, processing global tasks.");
      ready.addAll(globalTasks);
      globalTasks.clear();
      lastGlobalRun = now;
    }

    for (Path tree : (Set<Path>) registry.keys()) {
      var trees = registry.get(tree);
      // A path's tasks run only when every frame registered for it is idle.
      if (!idleFramesBefore.containsAll(trees)) {
        continue;
      }
      List concreteTasks = (List) pathTasks.remove(tree);
      if (concreteTasks != null) {
        ready.addAll(concreteTasks);
      }
    }

    if (ready.isEmpty()) {
      log.debug(" ... no idle tasks.");
      rescheduleTimer();
      return;
    }

    // Restamping every idle state with now restarts the idle clock, so the next batch waits
    // another full delay.
    for (Path path : (Set<Path>) registry.keys()) {
      for (RepositoryFrame frame : (Set<RepositoryFrame>) registry.get(path)) {
        var timedIdleState =
            (TimedState) idleFrames.get(frame);
        if (timedIdleState == null) {
          continue;
        }
        idleFrames.put(frame, new TimedState(now, timedIdleState.getState()));
      }
    }
    log.debug(" ... idle tasks: " + ready);
    // Tasks run off the monitor on the executor; listeners are told once per batch, after all of
    // its tasks, even if a batch held only path tasks.
    this.executor.execute(
        () -> {
          for (Runnable task : (List<Runnable>) ready) {
            task.run();
          }
          synchronized (completionListeners) {
            for (var tasksListener : (List<TasksListener>) completionListeners) {
              tasksListener.tasksExecuted();
            }
          }
        });
    rescheduleTimer();
  }

  private int idleDelayMillis() {
    return idleDelay.getValue() * 1000;
  }

  private void rescheduleTimer() {
    log.debug("Reconfiguring timer.");
    if (pathTasks.isEmpty() && globalTasks.isEmpty()) {
      log.debug(" ... no tasks registered.");
      timer.cancel();
      return;
    }

    var now = System.currentTimeMillis();
    var delay = idleDelayMillis();

    int left = delay;
    // The timer fires when the soonest not-yet-idle frame reaches the delay; with delay 300000 ms
    // and a state 280000 ms old it fires in 20000 ms, and if none are pending it falls back to the
    // full delay.
    for (TimedState timedState : (Collection<TimedState>) idleFrames.values()) {
      if (timedState == null) {
        // Frame is not idle
        continue;
      }
      var age = now - timedState.getTimestamp();
      // The age is cast to int before subtracting; ages beyond the int range would give a wrong
      // remainder.
      var remaining = delay - (int) age;
      if (remaining <= 0) {
        // Idle delay already elapsed
        continue;
      }
      left = Math.min(left, remaining);
    }
    log.debug(" ... rescheduling timer for " + left + " ms.");
    timer.setDelay(left);
    timer.restart();
  }

  void setIdleLevel(RepositoryFrame frame, @Nullable TaskState newState) {
    var idleLevel =
        (TimedState) idleFrames.get(frame);
    // An unchanged level, or null staying null, leaves the timestamp alone so the idle clock is
    // not reset.
    if (idleLevel != null && newState == idleLevel.getState()
        || idleLevel == null && newState == null) {
      return;
    }

    log.debug("Setting idle level " + newState + " for " + frame);
    if (idleLevel != null && newState != null) {
      // Switching between two non-null levels keeps the old timestamp, so the frame does not have
      // to wait out the delay again.
      idleFrames.put(frame, new TimedState(idleLevel.getTimestamp(), newState));
      processTasks();
    } else {
      idleFrames.put(
          frame,
          newState != null
              ? new TimedState(System.currentTimeMillis(), newState)
              : null);
      processTasks();
    }
  }

  private boolean isFrameRegistered(RepositoryFrame frame) {
    for (Path path : (Set<Path>) registry.keys()) {
      if (registry.get(path).contains(frame)) {
        return true;
      }
    }
    return false;
  }
}
