package norterex;

/**
 * Callbacks run on the executor thread, not under the scheduler monitor.
 */
public interface TasksListener {

  /**
   * Executed when tasks finished executing.
   */
  void tasksExecuted();

}
