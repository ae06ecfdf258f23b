/*
 * Holds the line graph built across a file's revisions and answers questions about it. Revisions
 * are registered in order with addRevision, and each gets a RevisionLines that callers fill with
 * GraphLines. The tracker itself is the SequenceSource those lines draw their index, birth and
 * death numbers from. finish must be called once after every revision is added: it fixes the
 * revision order and checks the previous/next links. summarize, transformLine, transformNode and
 * getRevisionOf all assert that finish has run. The static diff computes optimized chunks between
 * two LineLists.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionLineTracker implements SequenceSource {
  private static final Logger2 log = Log.getLogger("sc.annotate");
  /**
   * Revisions in the order they were added; finish reverses this list when not strict, and
   * transformNode walks it by position.
   */
  private final List revisions;
  private final Map revisionLines;
  /**
   * Passed to each RevisionLines as assignRevision, so lines record their latest revision. It also
   * decides whether finish reverses the list and which birth/death ordering it enforces.
   */
  private final boolean strict;
  private long birthCounter;
  private long deathCounter;
  private int nextRevisionIndex;
  private int nextLineIndex;
  private boolean finished;

  /**
   * Cancellation is disabled, so a DiffCancelledException is not expected here and is rethrown as a
   * BugException.
   */
  public static List diff(final LineList previous, final LineList current) {
    // Pipeline: pair the two line lists, build diff sequences, run SequenceDiff with a first-line
    // filter and no cancellation, then let ChunkOptimizer reshape the chunks preferring length,
    // then start.
    LineComparison comparison = new LineComparison(previous, current);
    LineDiffSequences sequences = LineDiffSequences.fromSequences(comparison);
    FirstLineFilter filter = new FirstLineFilter(true);

    try {
      List diffs = SequenceDiff.diff(sequences, new IdentityLineSource(sequences), filter, CancelCheck.NONE);
      ChunkOptimizer optimizer = new ChunkOptimizer(comparison, ChunkPreference.lengthThenStart, CancellationChecker.NONE);
      return optimizer.optimize(diffs);
    } catch (DiffCancelledException e) {
      throw new BugException(e);
    }
  }

  public RevisionLineTracker(boolean strict) {
    this.strict = strict;
    this.revisions = new ArrayList();
    this.revisionLines = new HashMap();
  }

  @Override
  public long nextBirth() {
    // Post-increment, so the first birth, death and index numbers are each 0; the three counters
    // advance independently.
    return this.birthCounter++;
  }

  @Override
  public long nextDeath() {
    return this.deathCounter++;
  }

  @Override
  public int nextIndex() {
    return this.nextLineIndex++;
  }

  public List getRevisions() {
    return Collections.unmodifiableList(this.revisions);
  }

  public RevisionLines getRevisionLines(Commit revision) {
    return (RevisionLines)this.revisionLines.get(revision);
  }

  public RevisionLines addRevision(Commit revision) {
    // Adding a duplicate revision, or adding after finish, is rejected by assertion.
    Assertions.assertTrue(!this.revisions.contains(revision));
    Assertions.assertTrue(!this.finished);
    this.revisions.add(revision);
    // nextRevisionIndex records the add order in each RevisionLines; finish's reversal does not
    // change these indexes.
    RevisionLines lines = new RevisionLines(this.nextRevisionIndex++, revision, this, this.strict);
    this.revisionLines.put(revision, lines);
    return lines;
  }

  public AnnotationSummary summarize(Commit revision, DateFormat dateYearFormat, String fileEncoding) {
    Assertions.assertTrue(this.finished);
    RevisionLines lines = Assertions.requireNotNull((RevisionLines)this.revisionLines.get(revision));
    // Rows are built for the lines in the revision's order, for example lines "a", "b" and "" give
    // two rows.
    int i = 0;
    int count = lines.getLineCount();
    // The empty text after the file's final line break is no line of the file (git blame lists none).
    if (count > 0 && lines.getLine(count - 1).toAnnotatedLine(fileEncoding).getText().isEmpty()) {
      --count;
    }
    List newLines = new ArrayList();

    while(i < count) {
      newLines.add(lines.getLine(i).toAnnotatedLine(fileEncoding));
      ++i;
    }

    return new AnnotationSummary(newLines, dateYearFormat);
  }

  @Nullable
  public Integer transformLine(int lineNumber, @NotNull Commit fromRevision, @NotNull Commit toRevision) {
    log.debug("Transform " + fromRevision + ":" + lineNumber + " --> " + toRevision);
    Assertions.assertTrue(this.finished);
    GraphLine fromNode = this.getRevisionLines(fromRevision).getLine(lineNumber);
    GraphLine toLineObject = this.transformNode(fromNode, fromRevision, toRevision, true);
    if (toLineObject == null) {
      return null;
    } else {
      RevisionLines revisionLines = this.getRevisionLines(toRevision);
      int toLineNumber = revisionLines.indexOfLine(toLineObject);
      if (toLineNumber < 0) {
        log.debug("  transform failed (fromNode=" + fromNode + ",toNode=" + toLineObject + ")");
        return null;
      } else {
        return toLineNumber;
      }
    }
  }

  @Nullable
  public GraphLine transformNode(GraphLine line, @NotNull Commit fromRevision, @NotNull Commit toRevision, boolean verbose) {
    Assertions.assertTrue(this.finished);
    if (verbose) {
      log.debug("transformNode " + line + " from " + fromRevision + " --> " + toRevision);
    }

    int fromRevisionIndex = this.indexOfRevision(fromRevision);
    int toRevisionIndex = this.indexOfRevision(toRevision);
    int i;
    // A target below the source index means walking back through history via previous links.
    if (Comparators.compareInts(toRevisionIndex, fromRevisionIndex) < 0) {
      for(i = fromRevisionIndex; i >= toRevisionIndex && line != null; --i) {
        Commit iRevision = (Commit)this.revisions.get(i);
        RevisionLines revisionLines = this.getRevisionLines(iRevision);
        if (revisionLines.indexOfLine(line) < 0) {
          GraphLine iLine = line.getPrevious();
          if (verbose) {
            log.debug("  @" + iRevision + ": " + line + " --> " + iLine);
          }

          line = iLine;
        }
      }
    } else {
      for(i = fromRevisionIndex; i <= toRevisionIndex && line != null; ++i) {
        Commit iRevision = (Commit)this.revisions.get(i);
        RevisionLines revisionLines = this.getRevisionLines(iRevision);
        if (revisionLines.indexOfLine(line) < 0) {
          GraphLine iLine = line.getNext();
          if (verbose) {
            log.debug("  @" + iRevision + ": " + line + " --> " + iLine);
          }

          line = iLine;
        }
      }
    }

    if (verbose) {
      log.debug("  transformedNode=" + line);
    }

    return line;
  }

  /**
   * finished is set before the empty check, so even an empty tracker returns false and rejects
   * further revisions. Non-strict trackers reverse the revision order first. Every line of every
   * revision is then collected into one set, and each line is checked. It must have a death number
   * and previous/next links inside the graph. A line with no previous link must lie in the first
   * revision, and one with no next link in the last, unless some revision is empty.
   */
  public boolean finish(boolean strictPrevNext) {
    Assertions.assertTrue(!this.finished);
    this.finished = true;
    if (this.revisions.isEmpty()) {
      return false;
    } else {
      if (!this.strict) {
        Collections.reverse(this.revisions);
      }

      boolean hasEmptyRevisions = false;
      Set nodeSet = new HashSet();

      Commit lastRevision;
      RevisionLines revisionLines;
      int lastRevisionIndex;
      // The loop's update expression records, after each revision's lines are collected, whether
      // that revision had none.
      for(Iterator iterator = this.revisions.iterator(); iterator.hasNext(); hasEmptyRevisions |= revisionLines.getLineCount() == 0) {
        lastRevision = (Commit)iterator.next();
        revisionLines = (RevisionLines)this.revisionLines.get(lastRevision);

        for(lastRevisionIndex = 0; lastRevisionIndex < revisionLines.getLineCount(); ++lastRevisionIndex) {
          nodeSet.add(revisionLines.getLine(lastRevisionIndex));
        }
      }

      // Taken after any reversal, so first and last refer to the final order.
      Set firstRevisionNodeSet = new HashSet(((RevisionLines)this.revisionLines.get(this.revisions.getFirst())).getLinesView());
      Set lastRevisionNodeSet = new HashSet(((RevisionLines)this.revisionLines.get(this.revisions.getLast())).getLinesView());

      for(int revisionIndex = 0; revisionIndex < this.revisions.size(); ++revisionIndex) {
        lastRevision = (Commit)this.revisions.get(revisionIndex);
        revisionLines = (RevisionLines)this.revisionLines.get(lastRevision);

        for(lastRevisionIndex = 0; lastRevisionIndex < revisionLines.getLineCount(); ++lastRevisionIndex) {
          GraphLine line = revisionLines.getLine(lastRevisionIndex);
          Assertions.assertTrue(line.getDeath() >= 0L);
          GraphLine previousLine = line.getPrevious();
          Assertions.assertTrue(previousLine == null || nodeSet.contains(previousLine));
          if (revisionIndex > 0) {
            Assertions.assertTrue(previousLine != null || firstRevisionNodeSet.contains(line) || hasEmptyRevisions);
          }

          GraphLine nextLine = line.getNext();
          Assertions.assertTrue(nextLine == null || nodeSet.contains(nextLine));
          if (revisionIndex < this.revisions.size() - 1) {
            Assertions.assertTrue(nextLine != null || lastRevisionNodeSet.contains(line) || hasEmptyRevisions);
          }

          // Strict mode throws BugException unless a previous line was born earlier and a next
          // line died later. Otherwise, with strictPrevNext, the assertions require a previous
          // line that died later and a next line born earlier.
          if (this.strict) {
            if (previousLine != null && previousLine.getBirth() >= line.getBirth()) {
              throw new BugException(previousLine + "\n" + line);
            }

            if (nextLine != null && nextLine.getDeath() <= line.getDeath()) {
              throw new BugException(nextLine + "\n" + line);
            }
          } else if (strictPrevNext) {
            Assertions.assertTrue(previousLine == null || previousLine.getDeath() > line.getDeath());
            Assertions.assertTrue(nextLine == null || nextLine.getBirth() < line.getBirth());
          }
        }
      }

      return true;
    }
  }

  @Nullable
  public Commit getRevisionOf(GraphLine line) {
    Assertions.assertTrue(this.finished);
    Commit revision = line.getMergeRevision();
    if (revision == null) {
      revision = line.getRevision();
    }

    if (revision == null) {
      return null;
    } else if (!this.revisions.contains(revision)) {
      throw new BugException(revision + "\n " + this.revisions);
    } else {
      return revision;
    }
  }

  /**
   * Linear search in the current order; the assertion rejects revisions never added.
   */
  private int indexOfRevision(@NotNull Commit revision) {
    int revisionIndex = this.revisions.indexOf(revision);
    Assertions.assertTrue(revisionIndex >= 0);
    return revisionIndex;
  }
}
