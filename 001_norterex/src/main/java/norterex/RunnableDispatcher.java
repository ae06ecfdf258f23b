/*
 * Mode 0 runs each submitted runnable synchronously through syncExec. Any other value becomes the
 * DispatcherJob's delay, and that job coalesces submissions so it runs whichever runnable was
 * stored last.
 */
package norterex;

/**
 * Makes sure that only the latest submitted runnable is executed on the display thread.
 */
public final class RunnableDispatcher
{
  private final ThrottledJob job;
  private final int dispatchMode;
  private final DisposalCondition control;

  /**
   * Written and read under this object's lock, which DispatcherJob also takes.
   */
  Runnable pendingRunnable;

  public RunnableDispatcher(int dispatchMode, DisposalCondition control)
  {
    this.dispatchMode = dispatchMode;
    this.control = control;

    this.job = new DispatcherJob(this, dispatchMode, true, control);
  }

  public void submit(Runnable runnable)
  {
    synchronized (this)
    {
      this.pendingRunnable = runnable;
    }

    if (dispatchMode == 0)
    {
      DisplayManager.syncExec(() -> {
        runnable.run();
      }, control);
    }
    else
    {
      job.requestRun();
    }
  }
}
