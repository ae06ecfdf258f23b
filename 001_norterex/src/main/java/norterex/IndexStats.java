/*
 * Counters filled by IndexParser and IndexSnapshot.build during one parse.
 */
package norterex;

public class IndexStats
{
  int entryCount;
  long durationMillis;

  IndexStats()
  {
  }

  public long getDurationMillis()
  {
    return durationMillis;
  }
}
