/*
 * Coordinates proxy credentials; ProxySettings.createSync returns the shared NO_OP when no
 * authenticated proxy is configured.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProxySync {
   ProxySync NO_OP = new NoOpProxySync();

   boolean isLocked();

   boolean isSyncing();

   @Nullable
   String getPassword();

   void runSynced(@Nullable String name, @NotNull Runnable runnable);
}
