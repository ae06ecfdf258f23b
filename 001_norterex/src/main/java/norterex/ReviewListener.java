/*
 * Callbacks for reviews being added or removed, plus a per-repository check of whether a
 * repository is reviewable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ReviewListener {

    void onReviewAdded(ChangeListener2 context);

    void onReviewRemoved(ChangeListener2 context);

    boolean isReviewable(@NotNull RepoPaths repo);
}
