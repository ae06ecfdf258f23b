/*
 * Review state anchored at a branch ref, carrying a draft flag, optional tracking info, item flags
 * and a worktree location. Branch and count queries read the optional BranchTrackingStatus and
 * return null or zero when it is absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestReview extends PullRequestReviewBase {

  private final boolean draft;
  @Nullable
  private final BranchTrackingStatus requestInfo;
  @NotNull
  private final ItemFlags status;
  @Nullable
  private final WorktreeLocation context;

  public PullRequestReview(@NotNull Commit2 node, @NotNull CommitRef3 ref, @Nullable WorktreeLocation context, boolean draft, @Nullable BranchTrackingStatus requestInfo, @NotNull ItemFlags status) {
    super(node, ref);
    // Only branch refs are accepted; any other ref fails this assertion.
    Assertions.assertTrue(ref.isBranch());
    this.draft = draft;
    this.requestInfo = requestInfo;
    this.status = status;
    this.context = context;
  }

  @Override
  public String toString() {
    // Draft reviews print with a leading asterisk before the base text.
    return (this.draft ? "*" : "") + super.toString();
  }

  public boolean isDraft() {
    return this.draft;
  }

  @Nullable
  public CommitRef3 getRequestedBranch() {
    return this.requestInfo != null ? this.requestInfo.getBase() : null;
  }

  /**
   * Uses the tracking info's base and falls back to its head when base is null; returns null when
   * there is no tracking info or when both are null.
   */
  @Nullable
  public CommitRef3 getTargetBranch() {
    if (this.requestInfo == null) {
      return null;
    } else {
      CommitRef3 ret = this.requestInfo.getBase();

      if (ret == null) {
        ret = this.requestInfo.getHead();
      }

      return ret;
    }
  }

  public int getCommentCount() {
    return this.requestInfo != null ? this.requestInfo.getLeftIndex() : 0;
  }

  public int getTotalCount() {
    return this.requestInfo != null ? this.requestInfo.getRightIndex() : 0;
  }

  @NotNull
  public ItemFlags getStatus() {
    return this.status;
  }

  @Nullable
  public WorktreeLocation getContext() {
    return this.context;
  }
}
