/*
 * Runs runnables at most once per minimum interval. A call that arrives too soon becomes the
 * single pending runnable, replacing any earlier one, and a timer flushes it when the rest of the
 * interval has passed. Every run, immediate or flushed, discards the pending runnable and records
 * the run time.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class RateLimitedRunner
{
  private static final Logger2 LOG = Log.getLogger("q.ui.refresh.rate-limited");

  private final DelayedUpdateTask flushTimer;
  private final int minIntervalMillis;

  private Runnable pending;
  private long lastRunTime;

  public RateLimitedRunner(int delayMillis, @NotNull Control control)
  {
    this.minIntervalMillis = delayMillis;
    // The timer delay is reset before each start, so 0 is only the initial value; the control
    // serves as the timer's disposal widget.
    this.flushTimer = new RateLimitedRunnerTimer(this, 0, true, control);
  }

  /** Runs immediately, regardless of the rate limit. */
  public void runNow(Runnable runnable)
  {
    runAndRecord(runnable);
  }

  public void runRateLimited(Runnable runnable)
  {
    // lastRunTime starts at 0, so a first call runs at once.
    long delta = System.currentTimeMillis() - lastRunTime;
    if (delta < minIntervalMillis)
    {
      LOG.debug("Scheduling " + runnable);

      // Must wait, schedule after the specified delay from the last run
      pending = runnable;

      // The timer waits only for the remainder; with a 500 ms interval and 120 ms since the last
      // run, the delay is 380 ms.
      flushTimer.setDelayMillis((int)(minIntervalMillis - delta));
      flushTimer.start();
    }
    else
    {
      runAndRecord(runnable);
    }
  }

  public void flushPending()
  {
    Runnable runnable = pending;
    if (runnable == null)
    {
      // Nothing pending
      return;
    }

    LOG.debug("Flushing pending runnable");
    // Cleared before the run so that the same runnable is not flushed twice.
    pending = null;
    runAndRecord(runnable);
  }

  private void runAndRecord(Runnable runnable)
  {
    LOG.debug("Running " + runnable);
    runnable.run();

    // A pending runnable is superseded by this run
    pending = null;
    lastRunTime = System.currentTimeMillis();
  }
}
