/*
 * Stores and retrieves review state per repository; setState accepts null, and findState may
 * return null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReviewStateStore {
    @Nullable
    RepositoryReviewState findState(@NotNull RepoPaths repository);

    void setState(@NotNull RepoPaths repository, @Nullable RepositoryReviewState state);
}
