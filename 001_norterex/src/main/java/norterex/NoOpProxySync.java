/*
 * Implements ProxySync with nothing to coordinate: it is never locked or syncing, gives an empty
 * password, and runSynced runs the task at once on the calling thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoOpProxySync implements ProxySync {
   @Override
   public boolean isSyncing() {
      return false;
   }

   @Override
   @NotNull
   public String getPassword() {
      return "";
   }

   @Override
   public void runSynced(@Nullable String name, @NotNull Runnable runner) {
      runner.run();
   }

   @Override
   public boolean isLocked() {
      return false;
   }
}
