package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Callback through which a refresh reports a further provider whose cached data must be refreshed.
 */
public interface RefreshListener6 {
   /**
    * Listener that ignores every report, for callers that do not track extra providers.
    */
   RefreshListener6 NO_OP = (providerId) -> {
   };

   void refresh(@NotNull RepositoryId providerId);
}
