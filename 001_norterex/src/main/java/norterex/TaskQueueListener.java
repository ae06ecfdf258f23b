package norterex;

/**
 * Paired callbacks bracketing one tracked operation; finish follows a matching start.
 */
public interface TaskQueueListener
{
  /**
   * Start tracking the progress.
   */
  void start();

  /**
   * Finish tracking the progress.
   */
  void finish();
}
