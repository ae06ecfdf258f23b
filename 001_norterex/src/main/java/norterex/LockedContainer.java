/*
 * Base for containers that share one ThreadReadWriteLock, passed in and never replaced. read and
 * write run a callback under the read or the write lock and return its result, unlocking in a
 * finally block so that an exception from the callback still releases the lock.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class LockedContainer implements Transactions {
   protected final ThreadReadWriteLock lock;

   protected LockedContainer(@NotNull ThreadReadWriteLock lock) {
      this.lock = lock;
   }

   @Override
   public @Nullable Object read(@NotNull TransactionCallback r) {
      this.lock.lockRead();

      Object result;
      try {
         result = r.run();
      } finally {
         this.lock.unlockRead();
      }

      return result;
   }

   @Override
   public @Nullable Object write(@NotNull TransactionCallback w) {
      this.lock.lockWrite();

      Object result;
      try {
         result = w.run();
      } finally {
         this.lock.unlockWrite();
      }

      return result;
   }
}
