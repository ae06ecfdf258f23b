package norterex;

/**
 * Repository lock request.
 */
class LockRequest {
  final Thread thread;
  final int priority;

  /**
   * Creates a lock requests.
   *
   * @param thread    the thread
   * @param priority  the priority (lower is more urgent)
   */
  LockRequest(Thread thread, int priority) {
    // The thread identifies the holder for the nested-lock check and names waiters in
    // lockHolderName().
    this.thread = thread;
    // Requests with a lower value are served first; open() allows only values of 0 or more.
    this.priority = priority;
  }

  @Override
  public String toString() {
    return priority + "(" + thread.getName() + ")";
  }

}
