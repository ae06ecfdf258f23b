package norterex;

import java.util.concurrent.locks.ReentrantLock;

public class RepoLockProvider {

  private final Object monitor = new Object();
  private final ReentrantLock lock = new ReentrantLock();
  private long counter;

  /**
   * Acquires the lock and returns a guard holding a new token.
   */
  public LockGuard acquire() {
    lock.lock();
    return new LockGuard(nextToken(), lock);
  }

  /**
   * Returns a new token with the next sequence number.
   */
  public VersionStamp nextToken() {
    synchronized (monitor) {
      // The monitor, not the lock, guards the counter, so tokens stay unique and start at 1 even
      // when issued without holding the lock.
      return new VersionStamp(++counter);
    }
  }

  /**
   * Returns the token handed out last, or ZERO before the first one.
   */
  public VersionStamp getCurrentRef() {
    synchronized (monitor) {
      return counter == 0 ? VersionStamp.ZERO : new VersionStamp(counter);
    }
  }
}
