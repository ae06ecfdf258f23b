/*
 * Decides whether to accept a diverged base commit; the two constants reject or accept every base.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DivergedBaseHandler {
   DivergedBaseHandler rejectAll = base -> false;
   DivergedBaseHandler acceptAll = base -> true;

   boolean handleDivergedBase(@NotNull CommitRef3 base) throws Cancellation;
}
