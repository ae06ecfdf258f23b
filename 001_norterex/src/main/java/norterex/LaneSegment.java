/*
 * An immutable range start-end (start <= end) tied to its owning Lane. Only the lane number
 * changes, through the package-private setLane that Lane uses when renumbering.
 */
package norterex;

public final class LaneSegment {

  private final int start;
  private final int end;
  private final Lane owner;
  private final boolean split;
  private int lane;

  public LaneSegment(Lane owner, int start, int end, int lane, boolean split) {
    Assertions.assertTrue(start <= end);

    this.start = start;
    this.end = end;
    this.lane = lane;
    this.owner = owner;
    this.split = split;
  }

  @Override
  public String toString() {
    // Start 3, end 7 and lane 2 print as "(3-7,2)".
    return '(' + String.valueOf(start) + '-' + end + ',' + lane + ')';
  }

  public Lane getOwner() {
    return owner;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public int getLane() {
    return lane;
  }

  public boolean isSplit() {
    return split;
  }

  void setLane(int lane) {
    this.lane = lane;
  }
}
