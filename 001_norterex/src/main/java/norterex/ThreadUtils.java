package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

/**
 * Sleeping and waiting without checked exceptions. An interrupt only ends the current sleep or
 * wait early; callers that wait in a loop recheck their condition.
 */
public final class ThreadUtils {
  private ThreadUtils() {
  }

  public static void sleepSeconds(double seconds) {
    // The cast truncates toward zero: 0.0005 seconds becomes 0 ms and does not sleep.
    sleepMillis((long)(seconds * 1000));
  }

  public static void sleepMillis(long millis) {
    if (millis <= 0) {
      return;
    }
    try {
      Thread.sleep(millis);
    } catch (InterruptedException ignore) {
    }
  }

  /**
   * Waits for a notification on the lock; the caller must hold the lock's monitor.
   */
  public static void waitOn(@NotNull Object lock) {
    try {
      lock.wait();
    } catch (InterruptedException ignore) {
    }
  }

  /**
   * Waits on the lock at most the given time until the condition holds.
   *
   * @return whether the condition holds at the end
   */
  public static boolean waitUntil(@NotNull BooleanSupplier condition, @NotNull Object lock, long timeoutMillis) {
    // The deadline is fixed before the monitor is taken, so time spent waiting for the lock counts
    // toward the timeout.
    final long end = System.currentTimeMillis() + timeoutMillis;
    synchronized (lock) {
      while (!condition.getAsBoolean()) {
        // The remaining time is recomputed after every wakeup. Checking it before waiting matters,
        // because wait(0) would wait with no time limit.
        final long remaining = end - System.currentTimeMillis();
        if (remaining <= 0) {
          return false;
        }
        try {
          lock.wait(remaining);
        } catch (InterruptedException ignore) {
        }
      }
      return true;
    }
  }
}
