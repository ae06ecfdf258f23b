package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs a file diff with either line changes or a failure, never both and never neither.
 */
public class CommitItem {
  @NotNull private final FileDiff file;
  @Nullable private final LineChange2 fileContent;
  @Nullable private final FailureInfo fileDiff;

  public CommitItem(
      @NotNull FileDiff file, @Nullable LineChange2 fileContent, @Nullable FailureInfo fileDiff) {
    // Exclusive or: exactly one of fileContent and fileDiff must be non-null.
    Assertions.assertTrue((fileContent != null) ^ (fileDiff != null));
    this.file = file;
    this.fileContent = fileContent;
    this.fileDiff = fileDiff;
  }

  @Override
  public boolean equals(Object other) {
    // Exact class comparison keeps equals symmetric if subclasses are added.
    if (other == null || other.getClass() != this.getClass()) return false;
    else {
      CommitItem diff = (CommitItem) other;
      return Objects.equals(this.file, diff.file)
          && Objects.equals(this.fileContent, diff.fileContent)
          && Objects.equals(this.fileDiff, diff.fileDiff);
    }
  }

  @Override
  public int hashCode() {
    // A null part contributes 0, so it matches equals, which treats two nulls as equal.
    return this.file.hashCode()
        ^ (this.fileContent != null ? this.fileContent.hashCode() : 0)
        ^ (this.fileDiff != null ? this.fileDiff.hashCode() : 0);
  }

  @Override
  public String toString() {
    // Prints whichever of the two parts is set, since exactly one is non-null.
    return this.file.getRepository()
        + "["
        + (this.fileContent != null ? this.fileContent : this.fileDiff)
        + "]";
  }

  @NotNull
  public FileDiff getFile() {
    return this.file;
  }

  @Nullable
  public LineChange2 getFileContent() {
    return this.fileContent;
  }

  @Nullable
  public FailureInfo getFileDiff() {
    return this.fileDiff;
  }
}
