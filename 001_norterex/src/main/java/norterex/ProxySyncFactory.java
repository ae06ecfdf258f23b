/*
 * Builds the ProxySync for given settings, either directly or through a consumer callback;
 * create() returns the default factory, whose sync is always the no-op one.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProxySyncFactory {
   @NotNull
   ProxySync createSync(@NotNull ProxySettings settings, @Nullable ShellScope scope) throws ProxySyncException;

   void createSyncAsync(@NotNull ProxySettings settings, @Nullable ShellScope scope, @NotNull Consumer consumer);

   static ProxySyncFactory create() {
      return new DefaultProxySyncFactory();
   }
}
