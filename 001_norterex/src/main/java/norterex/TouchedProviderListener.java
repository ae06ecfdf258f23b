/*
 * Receives the ids of providers touched during a refresh; NO_OP ignores them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TouchedProviderListener {
   TouchedProviderListener NO_OP = (providerId) -> {
   };

   void refresh(@NotNull RepositoryId providerId);
}
