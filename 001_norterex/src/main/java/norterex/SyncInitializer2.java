/*
 * Produces a ProxySync on demand, and may fail with ProxySyncException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SyncInitializer2 {
   @NotNull
   ProxySync initializeSync() throws ProxySyncException;
}
