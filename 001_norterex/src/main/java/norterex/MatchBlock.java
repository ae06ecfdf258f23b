package norterex;

/**
 * A block of text on the first side that matches one on the second side: each side from a start
 * line and column to an end line and column, both inclusive, with an anchor line inside it, and
 * how similar the two are.
 */
public class MatchBlock {
  /**
   * The first side spans from startRow/startColumn to endRow/endColumn; position1 is its anchor
   * row.
   */
  public final int startRow;
  public final int startColumn;
  public final int endRow;
  public final int endColumn;
  public final int position1;

  /**
   * The second side uses the same layout, with position2 as its anchor row.
   */
  public final int startRow2;
  public final int startColumn2;
  public final int endRow2;
  public final int endColumn2;
  public final int position2;

  public final double similarity;

  public MatchBlock(final int startRow_, final int startColumn_, final int endRow_, final int endColumn_, final int position1_,
                    final int startRow2_, final int startColumn2_, final int endRow2_, final int endColumn2_, final int position2_,
                    final double similarity_) {
    this.startRow = startRow_;
    this.startColumn = startColumn_;
    this.endRow = endRow_;
    this.endColumn = endColumn_;
    this.position1 = position1_;
    this.startRow2 = startRow2_;
    this.startColumn2 = startColumn2_;
    this.endRow2 = endRow2_;
    this.endColumn2 = endColumn2_;
    this.position2 = position2_;
    this.similarity = similarity_;
  }

  /**
   * The getters expose only rows and anchors; columns and similarity are read from the public
   * fields.
   */
  public int getStart1() {
    return this.startRow;
  }

  public int getEnd1() {
    return this.endRow;
  }

  public int getPosition1() {
    return this.position1;
  }

  public int getStart2() {
    return this.startRow2;
  }

  public int getEnd2() {
    return this.endRow2;
  }

  public int getPosition2() {
    return this.position2;
  }

  public double getSimilarity() {
    return this.similarity;
  }
}
