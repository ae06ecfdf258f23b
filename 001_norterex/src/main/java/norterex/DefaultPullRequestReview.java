/*
 * Review state anchored at the HEAD ref, which PullRequestReviewBase.isActionable always treats as
 * actionable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DefaultPullRequestReview extends PullRequestReviewBase {
  public DefaultPullRequestReview(@NotNull Commit2 node) {
    super(node, CommitRef3.HEAD);
  }


}
