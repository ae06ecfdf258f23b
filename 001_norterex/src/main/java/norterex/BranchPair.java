/*
 * Immutable pairing of a local branch with the review whose ahead/behind counts place it in the
 * history table.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BranchPair
{
  public final ReflogItem localBranch;
  public final PullRequestReview aheadBehind;

  public BranchPair(@NotNull ReflogItem localBranch, @NotNull PullRequestReview aheadBehind)
  {
    this.localBranch = localBranch;
    this.aheadBehind = aheadBehind;
  }
}
