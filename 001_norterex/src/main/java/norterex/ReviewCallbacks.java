/*
 * Contract a review provider implements for CreateReviewAction and CreateReviewTask. It supplies
 * the title text, decides per repository and ref whether creation is enabled and possible, and
 * receives the request through isAllowed.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface ReviewCallbacks {
    String describe(@NotNull RepoPaths handler);

    boolean isEnabledFor(@NotNull RepoPaths repo);

    boolean canCreate(@NotNull RepoPaths handler, @NotNull CommitRef3 ref, @Nullable CommitRef3 upstream);

    boolean isAllowed(@NotNull SourceSelection source, @NotNull CommitRef3 ref, @Nullable CommitRef3 upstream);

    void queueOperation(@NotNull SourceSelection navigator, @NotNull List callbacks, @NotNull TreeNavigator progressService, @NotNull ActionRegistry handler);

    @Nullable
    List findItems(@NotNull SourceSelection handler, @NotNull CommitNode selection);
}
