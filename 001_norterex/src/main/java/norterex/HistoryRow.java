/*
 * One row of the history table: a commit, a local-branch ahead/behind pair or a pull-request file,
 * built only through the three factories, each of which sets exactly one of these. The optional
 * branch ref and status decoration travel with the row for rendering. The sort key is computed
 * once at construction, and HistoryView uses its string form to carry the selection over when the
 * rows are rebuilt.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HistoryRow
{
  public final PullRequestReviewBase commit;
  public final BranchPair branchPair;
  @Nullable public final ReferenceItem branchRef;
  public final PullRequestItem workingFile;
  @Nullable public final CombinedStatus decoration;
  /**
   * A file row's key is its Long id, a branch-pair row's key is its local branch ref, and any
   * other row's key is its commit ref.
   */
  final Object sortKey; // NOT nullable; long or CommitRef3

  public static HistoryRow forCommit(@NotNull PullRequestReviewBase commit, @Nullable ReferenceItem branchRef, @Nullable CombinedStatus decoration)
  {
    return new HistoryRow(commit, null, branchRef, null, decoration);
  }

  public static HistoryRow forFile(@NotNull PullRequestItem file, @Nullable CombinedStatus decoration)
  {
    return new HistoryRow(null, null, null, file, decoration);
  }

  public static HistoryRow forBranchPair(@NotNull BranchPair branchPair)
  {
    return new HistoryRow(null, branchPair, null, null, null);
  }

  private HistoryRow(@Nullable PullRequestReviewBase commit, @Nullable BranchPair branchPair, @Nullable ReferenceItem branchRef, @Nullable PullRequestItem workingFile, @Nullable CombinedStatus decoration)
  {
    Assertions.assertTrue((commit != null) ^ (branchPair != null) ^ (workingFile != null));
    this.commit = commit;
    this.branchPair = branchPair;
    this.branchRef = branchRef;
    this.workingFile = workingFile;
    this.decoration = decoration;

    sortKey = computeSortKey(commit, branchPair, workingFile);
  }

  @Override
  public String toString()
  {
    // Checks the file, then the branch pair, then the commit, in the same order as computeSortKey.
    if (workingFile != null)
      return workingFile.toString();
    else if (branchPair != null)
      return branchPair.localBranch.toString();
    else
      return commit.toString();
  }

  @NotNull
  private static Object computeSortKey(@Nullable PullRequestReviewBase commit, @Nullable BranchPair branchPair, @Nullable PullRequestItem workingFile)
  {
    if (workingFile != null)
    {
      Long timestamp = workingFile.getId();
      return timestamp;
    }

    if (branchPair != null)
    {
      CommitRef3 commitHash = branchPair.localBranch.getRef();
      return commitHash;
    }

    // Reached only for commit rows, where forCommit has required a non-null commit.
    CommitRef3 commitHash = Assertions.assertNotNull(commit).getRef();
    return commitHash;
  }
}
