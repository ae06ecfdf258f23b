/*
 * One line of file content, held as raw bytes, acting as a node in a graph that links the line to
 * its versions in neighbouring revisions through previous and next. The SequenceSource given at
 * construction supplies a unique index and a birth number right away, and a death number when
 * markDeleted is first called, so birth and death record the order in which lines appeared and
 * disappeared. Callers set the revision, merge revision, latest revision and replacement flag
 * after construction. toAnnotatedLine turns the node into a GraphRow for display.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GraphLine {
  private final byte[] content;
  private final SequenceSource clock;
  private final Charset charset;
  private final long birth;
  private final int index;
  private Commit revision;
  private GraphLine previous;
  private GraphLine next;
  /**
   * -1 marks a line that has not been deleted; RevisionLineTracker.finish asserts that every
   * tracked line has a death by then.
   */
  private long death = -1L;
  private Commit mergeRevision;
  private Commit latestRevision;
  private boolean replacement;

  public GraphLine(byte[] bytes, SequenceSource clock, @Nullable Charset charset) {
    this.index = clock.nextIndex();
    this.content = bytes;
    this.clock = clock;
    this.charset = charset;
    // The index is drawn before the birth number, and each counter advances once per constructed
    // line.
    this.birth = clock.nextBirth();
  }

  @Override
  public String toString() {
    return this.revision + "@" + this.index + " " + this.toAnnotatedLine(SystemProperties.fileEncoding).getText() + "(birth=" + this.birth + ";death=" + this.death + ";mergeRevision=" + this.mergeRevision + ";latestRevision=" + this.latestRevision + ";replacement=" + this.replacement + ")";
  }

  public int getIndex() {
    return this.index;
  }

  @Nullable
  public Commit getRevision() {
    return this.revision;
  }

  public void setRevision(@Nullable Commit revision) {
    this.revision = revision;
  }

  public GraphRow toAnnotatedLine(@NotNull String fileEncoding) {
    String text;
    try {
      // One trailing newline byte (10) is dropped, so the bytes of "ab\n" give "ab", while "\r\n"
      // keeps the carriage return. The line's own charset wins, and fileEncoding is looked up only
      // when it is null.
      text = new String(this.content, 0, this.content.length > 0 && this.content[this.content.length - 1] == 10 ? this.content.length - 1 : this.content.length, this.charset != null ? this.charset : Charset.forName(fileEncoding));
    } catch (UnsupportedCharsetException e) {
      // Only an unsupported charset is caught here; the row is still built, with placeholder text.
      text = "<invalid encoding>";
    }

    return new GraphRow(this.revision, this.mergeRevision, text, this);
  }

  public GraphLine getPrevious() {
    return this.previous;
  }

  public GraphLine getNext() {
    return this.next;
  }

  public void setNext(GraphLine next) {
    Assertions.assertTrue(next != this);
    this.next = next;
  }

  public void setPrevious(GraphLine previous) {
    Assertions.assertTrue(previous != this);
    this.previous = previous;
  }

  public Commit getMergeRevision() {
    return this.mergeRevision;
  }

  public void setMergeRevision(Commit mergeRevision) {
    this.mergeRevision = mergeRevision;
  }

  public void markDeleted() {
    // Only the first call takes a death number; later calls leave it unchanged.
    if (this.death == -1L) {
      this.death = this.clock.nextDeath();
    }
  }

  public long getBirth() {
    return this.birth;
  }

  public long getDeath() {
    return this.death;
  }

  @NotNull
  public Commit getLatestRevision() {
    return this.latestRevision;
  }

  public void setLatestRevision(Commit latestRevision) {
    this.latestRevision = latestRevision;
  }

  public boolean isReplacement() {
    return this.replacement;
  }

  /**
   * A line that replaced no other line: its versions follow each other one to one, so line history
   * can be followed through it.
   */
  public boolean isLinear() {
    return !this.replacement;
  }

  public void setReplacement(boolean replacement) {
    this.replacement = replacement;
  }

  /**
   * Same as {@link #getRevision()}.
   */
  @Nullable
  public Commit getCommit() {
    return this.revision;
  }

  /**
   * For a replacement line, the older line it replaces: its previous version.
   */
  @Nullable
  public GraphLine getReplacedLine() {
    return this.replacement ? this.previous : null;
  }
}
