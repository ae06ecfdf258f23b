/*
 * Coalesces run requests into throttled calls of doRun on the SWT display thread. A request marks
 * the job dirty and, if no tick is queued, schedules one delayMillis later through asyncExec and
 * timerExec. An immediate request made after the interval has elapsed runs synchronously instead.
 * runIfDirty clears dirty and queued under the object's lock, calls doRun outside the lock, and
 * schedules another tick if requests arrived in the meantime. Runs are skipped once the guard
 * reports disposal.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Limits job rates to once per specified number of millis, and reruns the job if state has been changed during execution.
 */
public abstract class ThrottledJob
{
  protected abstract void doRun();

  final int delayMillis;
  private final boolean runAgainOnBusy;
  final Runnable tick;
  private DisposalCondition guard;

  /**
   * True while a tick is scheduled or being armed; it stops further requests from arming a second
   * timer for the same pending work.
   */
  boolean queued;
  boolean rerun;

  private boolean dirty;
  private long lastRunTime;

  /**
   * The guard condition never reports disposal.
   */
  protected ThrottledJob(int delayMillis, boolean runAgainOnBusy, boolean ignored)
  {
    this(delayMillis, runAgainOnBusy, () -> false);
  }

  protected ThrottledJob(int delayMillis, boolean runAgainOnBusy, @NotNull Control control)
  {
    this(delayMillis, runAgainOnBusy, control::isDisposed);
  }

  protected ThrottledJob(int delayMillis, boolean runAgainOnBusy, @NotNull DisposalCondition guard)
  {
    this.delayMillis = delayMillis;
    this.runAgainOnBusy = runAgainOnBusy;
    this.guard = guard;

    this.tick = new ThrottledJobTick(this);
  }

  public final void requestRun()
  {
    request(false);
  }

  public final void request(boolean immediate)
  {
    boolean callNow;
    boolean wireTimer;

    synchronized (this)
    {
      // Runs at once only when more than delayMillis has passed; with a delay of 100 and the last
      // run at 1000, a request at 1101 runs now, while one at 1100 is queued.
      if (immediate && System.currentTimeMillis() > lastRunTime + delayMillis)
      {
        callNow = true;
        wireTimer = false;
      }
      else
      {
        dirty = true;
        if (queued)
        {
          callNow = false;
          rerun = runAgainOnBusy;
          wireTimer = false;
        }
        else
        {
          callNow = false;
          wireTimer = true;
          queued = true;
        }
      }
    }

    if (callNow)
    {
      postForceRun();
    }
    else if (wireTimer)
    {
      // The timer is armed from the display thread, because requests may come from any thread.
      DisplayManager.asyncExec(() -> {
        synchronized (this)
        {
          DisplayManager.timerExec(delayMillis, tick);
        }
      });
    }
  }

  public final void forceRun()
  {
    DisplayManager.checkSwtThread();

    synchronized (this)
    {
      // Marking the job dirty makes runIfDirty run even when no request is pending.
      dirty = true;
    }
    runIfDirty();
  }

  public final void postForceRun()
  {
    DisplayManager.syncExec(this::forceRun, guard);
  }

  public final void clearQueued()
  {
    synchronized (this)
    {
      queued = false;
    }
  }

  protected final void setGuard(@NotNull DisposalCondition guard)
  {
    this.guard = guard;
  }

  private void runIfDirty()
  {
    DisplayManager.checkSwtThread();
    // A disposed guard skips the run and leaves dirty and queued unchanged.
    if (guard.isDisposed())
    {
      return;
    }

    synchronized (this)
    {
      if (!dirty)
      {
        return;
      }
      dirty = false;
      // With queued cleared, a request made during doRun arms its own timer; if the finally block
      // arms another tick as well, the extra tick finds dirty cleared and returns.
      queued = false;
    }

    try
    {
      doRun();
    }
    finally
    {
      synchronized (this)
      {
        // Recorded in finally, so throttling still applies when doRun throws.
        lastRunTime = System.currentTimeMillis();
        // Requests made during doRun left dirty set, so one more tick runs delayMillis later.
        if (dirty)
        {
          queued = true;
          DisplayManager.timerExec(delayMillis, tick);
        }
      }
    }
  }

  /**
   * The timer callback of a ThrottledJob: runs the job if a request is pending.
   */
  private static final class ThrottledJobTick implements Runnable
  {
    private final ThrottledJob job;

    ThrottledJobTick(@NotNull ThrottledJob job)
    {
      this.job = job;
    }

    @Override
    public void run()
    {
      job.runIfDirty();
    }
  }
}
