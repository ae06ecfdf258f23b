package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The timer callback of a ThrottledJob: runs the job if a request is pending.
 */
final class ThrottledJobTick implements Runnable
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
