/*
 * Describes one file's change between two checkouts: its kind, rename origin, binary and merge
 * flags, and optional hunks. create makes an instance without hunks. withHunks derives a new
 * instance that attaches hunks and sums changed, removed and added line counts from them, using
 * assertions to check that the hunks belong to this file. No field changes after construction.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileDiff {
  private final CheckoutParams file;

  private final FileDiffChangeType changeType;

  private final RepositoryRef renamedFrom;

  private final boolean binary;

  private final boolean merged;

  private final ChangeHunks hunks;

  private final int changedLines;

  private final int removedLines;

  private final int addedLines;

  /**
   * The three line counters stay at zero until hunks are attached.
   */
  public static FileDiff create(@NotNull final CheckoutParams file_, @NotNull final FileDiffChangeType changeType_, @Nullable final RepositoryRef renamedFrom_, final boolean binary_, final boolean merged_) {
    return new FileDiff(file_, changeType_, renamedFrom_, binary_, merged_, null, 0, 0, 0);
  }

  public static FileDiff withHunks(@NotNull FileDiff diff, @Nullable final ChangeHunks hunks_) {
    // Hunks must start from this diff's file and, when a renamed-from reference is set, must end
    // at its key.
    Assertions.assertTrue((hunks_ == null || diff.file.equals(hunks_.getOldFile())));
    Assertions.assertTrue((hunks_ == null || diff.renamedFrom == null || diff.renamedFrom.getKey().equals(hunks_.getNewFile())));
    // A removed text file takes no hunks, and a binary file may take only an empty hunk list.
    Assertions.assertTrue((hunks_ == null || diff.binary || diff.changeType != FileDiffChangeType.REMOVAL));
    Assertions.assertTrue((!diff.binary || hunks_ == null || (hunks_.getHunks()).isEmpty()));
    int changedLines_ = 0;
    int removedLines_ = 0;
    int addedLines_ = 0;
    // A null hunks argument keeps all three counters at zero but still returns a new instance.
    if (hunks_ != null)
      for (Iterator<Chunk> iterator = (hunks_.getHunks()).iterator(); iterator.hasNext(); ) {
        final Chunk chunk = iterator.next();
        // When both sides are non-empty the lines count as changed, using the longer side: left
        // 3..5 against right 3..4 adds max(3, 2) = 3.
        if (chunk.getStart1() <= chunk.getEnd1() && chunk.getStart2() <= chunk.getEnd2()) {
          changedLines_ += Math.max(chunk.getEnd1() - chunk.getStart1() + 1, chunk.getEnd2() - chunk.getStart2() + 1);
          continue;
        }
        // When only the left side is non-empty the lines count as removed, e.g. left 7..8 against
        // right 6..5 adds 2.
        if (chunk.getStart1() <= chunk.getEnd1() && chunk.getStart2() > chunk.getEnd2()) {
          removedLines_ += chunk.getEnd1() - chunk.getStart1() + 1;
          continue;
        }
        // When only the right side is non-empty the lines count as added; a chunk that is empty on
        // both sides adds nothing.
        if (chunk.getStart1() > chunk.getEnd1() && chunk.getStart2() <= chunk.getEnd2())
          addedLines_ += chunk.getEnd2() - chunk.getStart2() + 1;
      }
    return new FileDiff(diff.file, diff.changeType, diff.renamedFrom, diff.binary, diff.merged, hunks_, changedLines_, removedLines_, addedLines_);
  }

  private FileDiff(@NotNull final CheckoutParams file_, @NotNull final FileDiffChangeType changeType_, @Nullable final RepositoryRef renamedFrom_, final boolean binary_, final boolean merged_, @Nullable final ChangeHunks hunks_, final int changedLines_, final int removedLines_, final int addedLines_) {
    this.file = file_;
    this.changeType = changeType_;
    this.renamedFrom = renamedFrom_;
    this.binary = binary_;
    this.merged = merged_;
    this.hunks = hunks_;
    this.changedLines = changedLines_;
    this.removedLines = removedLines_;
    this.addedLines = addedLines_;
  }

  @Override
  public String toString() {
    return this.file.toString();
  }

  @NotNull
  public CheckoutParams getFile() {
    return this.file;
  }

  @NotNull
  public FsPath getRepository() {
    return this.file.getPath();
  }

  @NotNull
  public Sha1Digest getLocation() {
    return this.file.getCommitId();
  }

  public FileDiffChangeType getChangeType() {
    return this.changeType;
  }

  @Nullable
  public RepositoryRef getRenamedFrom() {
    return this.renamedFrom;
  }

  @Nullable
  public CheckoutParams getOldFile() {
    // Non-null only when a renamed-from reference is set, in which case it returns that
    // reference's key.
    return (this.renamedFrom != null) ? this.renamedFrom.getKey() : null;
  }

  public boolean isBinary() {
    return this.binary;
  }

  public boolean isMerged() {
    return this.merged;
  }

  @Nullable
  public ChangeHunks getHunks() {
    return this.hunks;
  }

  public int getChangedLines() {
    return this.changedLines;
  }

  public int getRemovedLines() {
    return this.removedLines;
  }

  public int getAddedLines() {
    return this.addedLines;
  }
}
