package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Repository lock.
 */
class RepositoryLock {
  // a list of the pending LockRequest objects:
  final List requests = new ArrayList();
  /**
   * Null while no request holds the lock; set only by open() and cleared by close().
   */
  @Nullable LockRequest holder;
}
