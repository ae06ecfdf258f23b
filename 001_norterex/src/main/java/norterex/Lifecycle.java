package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs callbacks on demand: listeners run on every {@link #fire()}, queued tasks run once, on the
 * next {@link #flush()}.
 */
public final class Lifecycle {
  private final List listeners = new ArrayList();
  private final List pending = new ArrayList();

  public void addListener(@NotNull Runnable listener) {
    // There is no removal, and a listener added twice runs twice per fire.
    listeners.add(listener);
  }

  public void fire() {
    // A copy, so that listeners may add further listeners while being run.
    for (Runnable listener : new ArrayList<Runnable>(listeners)) {
      listener.run();
    }
  }

  public void enqueue(@NotNull Runnable task) {
    pending.add(task);
  }

  /**
   * Tasks queued while flushing wait for the next flush.
   */
  public void flush() {
    List<Runnable> tasks = new ArrayList<Runnable>(pending);
    // The queue is emptied before anything runs, so each task runs at most once, even when one of
    // them throws.
    pending.clear();
    for (Runnable task : tasks) {
      task.run();
    }
  }
}
