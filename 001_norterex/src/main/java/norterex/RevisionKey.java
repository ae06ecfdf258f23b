/*
 * Diff request whose identity is a ChangedEvent built from repository paths and a file path. It
 * also carries three optional labels and the CommitSource that supplies the content.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RevisionKey extends DiffRequest {
  final ChangedEvent key;
  @Nullable
  final String oldName;
  @Nullable
  final String newName;
  @Nullable
  final String baseName;
  @NotNull
  final CommitSource provider;

  /**
   * The three labels are stored as oldName, newName and baseName, and the last CommitSource
   * argument becomes provider.
   */
  public RevisionKey(@NotNull RepoPaths data, @NotNull FsPath path, @NotNull TextComparisonOptions leftOptions, @NotNull TextComparisonOptions rightOptions, boolean leftEditable, boolean rightEditable, @Nullable String title, @Nullable WriterFactory leftWriter, @Nullable WriterFactory rightWriter, @Nullable LineSeparator rightSeparator, @Nullable LineSeparator side, @NotNull LineEndingType leftEndingType, @NotNull LineEndingType rightEndingType, @Nullable String leftLabel, @Nullable String rightLabel, @Nullable String leftPath, @NotNull CommitSource rightPath, boolean binary) {
    super(leftOptions, rightOptions, leftEditable, rightEditable, title, leftWriter, rightWriter, rightSeparator, side, leftEndingType, rightEndingType, binary);
    this.oldName = leftLabel;
    this.newName = rightLabel;
    this.baseName = leftPath;
    this.provider = rightPath;
    this.key = new ChangedEvent(data, path);
  }

  @Override
  public String toString() {
    return this.key.toString();
  }

  @Override
  public Object getKey() {
    return this.provider.getKey();
  }

  @Override
  @Nullable
  public String getDisplayName() {
    // Labels map across as follows: the display name is oldName, the left description is newName
    // and the right description is baseName.
    return this.oldName;
  }

  @Override
  @Nullable
  public String getLeftDescription() {
    return this.newName;
  }

  @Override
  @Nullable
  protected String getRightDescription() {
    return this.baseName;
  }

  @Override
  public boolean isSameAs(DiffRequest other) {
    // Casts without checking, so a non-RevisionKey argument throws ClassCastException; the
    // comparison is by ChangedEvent location.
    return other != null && TaskContext.isSameLocation(((RevisionKey) other).key, this.key);
  }

  public ChangedEvent getChangedEvent() {
    return this.key;
  }

}
