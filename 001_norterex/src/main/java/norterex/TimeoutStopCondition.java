/*
 * Stop checker that reports stopped once the current time exceeds a deadline set seconds after
 * construction.
 */
package norterex;

class TimeoutStopCondition implements StopChecker
{
  private final long deadline;
  final int seconds;

  TimeoutStopCondition(final int seconds)
  {
    this.seconds = seconds;
    deadline = System.currentTimeMillis() + (seconds * 1000L);
  }

  @Override
  public boolean isStopped()
  {
    return System.currentTimeMillis() > deadline;
  }
}
