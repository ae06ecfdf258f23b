/*
 * Immutable tree node for what is selected in a log. It holds either a commit alone, a commit with
 * one of a copy-detection mode, a commit file or a failure info, or a bare message. Each factory
 * sets the commit and at most one detail field. So at most one of the getters for mode, commit
 * file, failure info and message returns non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogSelection extends TreeNode {
  private final Sha1Digest commit;
  private final CopyDetectionKind mode;
  private final CommitItem commitFile;
  private final FailureInfo fileChange;
  private final String message;

  /**
   * The commit may be null here, which gives a selection with every field null.
   */
  public static LogSelection ofCommit(@Nullable Sha1Digest commit) {
    return new LogSelection(commit, null, null, null, null);
  }

  public static LogSelection ofMode(
      @NotNull Sha1Digest commit, @NotNull CopyDetectionKind mode) {
    return new LogSelection(commit, mode, null, null, null);
  }

  public static LogSelection ofCommitFile(
      @NotNull Sha1Digest commit, @NotNull CommitItem commitFile) {
    return new LogSelection(commit, null, commitFile, null, null);
  }

  public static LogSelection ofFileChange(@NotNull Sha1Digest commit, @NotNull FailureInfo fileChange) {
    return new LogSelection(commit, null, null, fileChange, null);
  }

  /**
   * The only variant built without a commit.
   */
  public static LogSelection ofMessage(@NotNull String message) {
    return new LogSelection(null, null, null, null, message);
  }

  private LogSelection(
      @Nullable Sha1Digest commit,
      @Nullable CopyDetectionKind mode,
      @Nullable CommitItem commitFile,
      @Nullable FailureInfo fileChange,
      @Nullable String message) {
    this.commit = commit;
    this.mode = mode;
    this.commitFile = commitFile;
    this.fileChange = fileChange;
    this.message = message;
  }

  @Nullable
  public CopyDetectionKind getMode() {
    return this.mode;
  }

  @Nullable
  public CommitItem getCommitFile() {
    return this.commitFile;
  }

  @Nullable
  public FailureInfo getFailureInfo() {
    return this.fileChange;
  }

  /**
   * Non-null only for selections built by ofMessage.
   */
  public String getMessage() {
    return this.message;
  }
}
