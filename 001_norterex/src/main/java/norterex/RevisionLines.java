/*
 * The ordered lines of one revision in the tracker's graph, plus a static helper that maps a
 * position proportionally between ranges. The index is the revision's place in the tracker's add
 * order. Lookups by line use List.indexOf, and GraphLine does not override equals, so they match
 * by identity.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RevisionLines {
  private final int index;
  private final Commit revision;
  private final SequenceSource sequence;
  private final List lines;
  private final boolean assignRevision;

  /**
   * Maps sourceNew's fraction of the source range onto the target range and clamps the result to
   * 0..targetNewMid. Source 10..20 with sourceNew 15 gives 0.5, and target 100..110 then gives
   * 105. An empty source range maps to targetOldMid, and a reversed target range collapses to
   * targetNewMid.
   */
  public static int interpolate(int sourceOldMid, int sourceNewMid, int sourceNew, int targetOldMid, int targetNewMid) {
    Assertions.assertTrue(sourceOldMid <= sourceNew);
    Assertions.assertTrue(sourceNew <= sourceNewMid);
    float pos = sourceNewMid > sourceOldMid ? ((float)sourceNew - (float)sourceOldMid) / (float)((sourceNewMid - sourceOldMid)) : 0.0F;
    return Math.max(0, Math.min(targetNewMid, targetOldMid + IntMath.roundToInt((float)(Math.max(0, targetNewMid - targetOldMid)) * pos)));
  }

  RevisionLines(int index, Commit revision, SequenceSource sequence, boolean assignRevision) {
    this.index = index;
    this.revision = revision;
    this.sequence = sequence;
    this.lines = new ArrayList();
    this.assignRevision = assignRevision;
  }

  @Override
  public String toString() {
    return this.revision + "@" + this.index;
  }

  public int getIndex() {
    return this.index;
  }

  public void addLine(GraphLine line) {
    this.lines.add(line);
    // With assignRevision on, each added line records this revision as its latest, so the revision
    // that added the line most recently wins.
    if (this.assignRevision) {
      line.setLatestRevision(this.revision);
    }
  }

  public int getLineCount() {
    return this.lines.size();
  }

  public GraphLine getLine(int index) {
    return (GraphLine)this.lines.get(index);
  }

  public Commit getRevision() {
    return this.revision;
  }

  public int indexOfLine(GraphLine line) {
    return this.lines.indexOf(line);
  }

  Collection getLinesView() {
    return Collections.unmodifiableList(this.lines);
  }
}
