package norterex;

/**
 * Extends {@link Flag} by the method {@link #done()}.
 */
public interface TaskCancelFlag extends Flag {
  /**
   * Shared instance that never reports a raise and ignores requests and done().
   */
  TaskCancelFlag NO_OP = new NoOpReporter();

  /**
   * This method should be called when reporting progress is not necessary anymore.
   */
  void done();
}
