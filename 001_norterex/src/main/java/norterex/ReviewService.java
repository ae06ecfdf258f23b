/*
 * Adds a lookup to branch history and preparation that returns the service for a repository, or
 * null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReviewService
extends BranchHistoryProvider,
Preparer {
    @Nullable
    public ReviewService resolve(@NotNull RepoPaths repository);
}
