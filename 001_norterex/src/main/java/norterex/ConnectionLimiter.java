package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

/**
 * Lets at most a given number of connections start within a sliding time window; a caller beyond
 * that waits until the oldest start has left the window.
 */
public final class ConnectionLimiter {
  private final int maxConnections;
  private final long windowMillis;
  private final Deque<Long> startTimes = new ArrayDeque<>();

  public ConnectionLimiter(int maxConnections, int windowSeconds) {
    this.maxConnections = maxConnections;
    // The 1000L makes the product a long, so a large windowSeconds does not overflow int.
    this.windowMillis = windowSeconds * 1000L;
  }

  /**
   * Blocks until a slot is free, then takes it. The name only labels the log messages.
   */
  public synchronized void waitForSlot(@NotNull String name, @NotNull Logger2 log) {
    while (true) {
      final long now = System.currentTimeMillis();
      // Start times are appended in ascending order, so removing from the front until one is
      // inside the window drops every expired start.
      while (!startTimes.isEmpty() && now - startTimes.peekFirst() >= windowMillis) {
        startTimes.removeFirst();
      }
      if (startTimes.size() < maxConnections) {
        startTimes.addLast(now);
        return;
      }
      // Example: with a 10 s window, an oldest start at 1000 and now at 4000, the wait is 7000 ms.
      final long waitMillis = startTimes.peekFirst() + windowMillis - now;
      log.debug("limit of " + maxConnections + " " + name + " reached, waiting " + waitMillis + " ms");
      try {
        // wait releases the monitor to other callers; the outer loop checks the window again after
        // waking.
        wait(waitMillis);
      } catch (InterruptedException ignore) {
      }
    }
  }
}
