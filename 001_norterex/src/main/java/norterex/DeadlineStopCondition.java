/*
 * Stop checker that turns true once the clock passes a deadline fixed seconds after construction.
 */
package norterex;

class DeadlineStopCondition implements StopChecker
{
  private final long deadline;
  final int seconds;

  DeadlineStopCondition(final int seconds)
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
