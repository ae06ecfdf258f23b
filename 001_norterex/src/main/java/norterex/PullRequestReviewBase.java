/*
 * Base for review-state items carried by pull requests, with a static check for whether an item
 * needs action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class PullRequestReviewBase extends ReferenceItem {

  /**
   * Returns true for a draft PullRequestReview or any DefaultPullRequestReview, and false for
   * non-draft reviews and every other ReferenceItem.
   */
  public static boolean isActionable(@NotNull ReferenceItem currentBranch) {
    PullRequestReview pr;

    if (currentBranch instanceof PullRequestReview) {
      pr = (PullRequestReview) currentBranch;
      if (pr.isDraft()) {
        return true;
      }
    }

    if (currentBranch instanceof DefaultPullRequestReview) {
      return true;
    }

    return false;
  }

  protected PullRequestReviewBase(@NotNull Commit2 node, @NotNull CommitRef3 ref) {
    super(node, ref);
  }
}
