/*
 * Supplies the fallback proxy synchronization: createSync always returns the shared
 * ProxySync.NO_OP, and createSyncAsync returns without ever calling its consumer.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultProxySyncFactory implements ProxySyncFactory {
   @Override
   @NotNull
   public ProxySync createSync(@NotNull ProxySettings settings, @Nullable ShellScope scope) {
      return ProxySync.NO_OP;
   }

   @Override
   public void createSyncAsync(@NotNull ProxySettings settings, @Nullable ShellScope scope, @NotNull Consumer r) {
   }
}
