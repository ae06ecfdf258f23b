/*
 * An immutable display row built by GraphLine.toAnnotatedLine: the decoded text plus the revision
 * and merge revision to show, with an optional link back to its GraphLine. Any field may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class GraphRow {
  private final Commit revision;
  private final Commit mergeRevision;
  private final String text;
  private final GraphLine line;

  public GraphRow(@Nullable Commit revision, @Nullable Commit mergeRevision, @Nullable String text, @Nullable GraphLine line) {
    // When both a revision and a line are given, the revision must be the very object the line
    // reports, so a row cannot show a revision other than its node's.
    Assertions.assertTrue(revision == null || line == null || revision == line.getRevision());
    this.revision = revision;
    this.mergeRevision = mergeRevision;
    this.text = text;
    this.line = line;
  }

  @Nullable
  public Commit getRevision() {
    return revision;
  }

  @Nullable
  public Commit getMergeRevision() {
    return mergeRevision;
  }

  @Nullable
  public String getText() {
    return text;
  }

  @Nullable
  public GraphLine getLine() {
    return line;
  }

  /**
   * Same as {@link #getRevision()}.
   */
  @Nullable
  public Commit getCommit() {
    return revision;
  }

  /**
   * Same as {@link #getMergeRevision()}.
   */
  @Nullable
  public Commit getMergedCommit() {
    return mergeRevision;
  }
}
