/*
 * Callback for revelations; the second form also passes a flag and an optional ref name set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RevelationListener {
    void onRevealed(@NotNull final Revelation p0);
    
    void onRevealedWithState(@NotNull final Revelation p0, final boolean p1, @Nullable final RefNameSet p2);
}
