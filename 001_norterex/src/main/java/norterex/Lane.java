/*
 * Lane groups LaneSegments, each a start-end range on a numbered lane, and keeps bounds: the
 * lowest lane with the smallest start on it, and the highest lane with the largest end on it. Two
 * lanes are paired by linkTo, after which each side records whether the other was a single point,
 * and isLeftExact and isRightExact read those flags. splitLanes cuts a run of lanes out of an
 * array, renumbers its segments so the run starts at zero, trims owners that reach past the cut to
 * the segments inside it, and rebuilds their bounds.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Lane {

  /**
   * Each list holds LaneSegments. With lanes of length 5, start 2 and end 4, the result holds old
   * lanes 2 and 3, now numbered 0 and 1. When start > 0 or end < lanes.length, the run must hold
   * at least one lane, since its first and last entries are read.
   */
  public static @NotNull List[] splitLanes(List[] lanes, int start, int end) {
    List[] portion = Arrays.copyOfRange(lanes, start, end);

    // The copy is shallow, so the segment objects shared with the input array are renumbered in
    // place.
    for (final List toShift : portion) {
      for (final Iterator i = toShift.iterator(); i.hasNext(); ) {
        final LaneSegment laneSegment = (LaneSegment)i.next();
        laneSegment.setLane(laneSegment.getLane() - start);
      }
    }

    // Holds every segment inside the run, so that owners can drop the segments lying outside it.
    Set CHILD = new HashSet();
    for (final List laneSegments : portion) {
      CHILD.addAll(laneSegments);
    }

    Set<Lane> affected = new HashSet<>();
    // Owners found in the first lane of the run may have segments before the cut. The step is
    // skipped when start is 0, since nothing lies before the run.
    if (start > 0) {
      for (final Iterator i = portion[0].iterator(); i.hasNext(); ) {
        final LaneSegment segment = (LaneSegment)i.next();
        final Lane lane = segment.getOwner();
        lane.segments.removeIf(child -> !CHILD.contains(child));
        affected.add(lane);
      }
    }
    // Compares end with the length of the whole array, not the portion length.
    if (end < lanes.length) {
      for (final Iterator i = portion[portion.length - 1].iterator(); i.hasNext(); ) {
        final LaneSegment segment = (LaneSegment)i.next();
        final Lane lane = segment.getOwner();
        lane.segments.removeIf(child -> !CHILD.contains(child));
        affected.add(lane);
      }
    }

    // Trimmed lanes rebuild their bounds from scratch, because removed segments may have set them.
    // The new bounds use the renumbered lanes and follow the same rules as addSegment.
    for (final Lane e : affected) {
      e.minLane = Integer.MAX_VALUE;
      e.minPos = Integer.MAX_VALUE;
      e.maxLane = Integer.MIN_VALUE;
      e.maxPos = Integer.MIN_VALUE;

      for (final Iterator i = e.segments.iterator(); i.hasNext(); ) {
        final LaneSegment s = (LaneSegment)i.next();
        final int lane = s.getLane();
        int start1 = s.getStart();
        final int pos = s.getEnd();
        // For segments (lane 1, 5-8), (lane 1, 3-4) and (lane 2, 0-9), the result is minLane 1,
        // minPos 3, maxLane 2 and maxPos 9.
        if (lane < e.minLane) {
          e.minLane = lane;
          e.minPos = start1;
        } else if (lane == e.minLane) {
          e.minPos = Math.min(start1, e.minPos);
        }

        if (lane > e.maxLane) {
          e.maxLane = lane;
          e.maxPos = pos;
        } else if (lane == e.maxLane) {
          e.maxPos = Math.max(pos, e.maxPos);
        }
      }
    }

    return portion;
  }

  /**
   * Only renumbers the segments. The owners' bounds are left in the old numbering.
   */
  public static void shiftLanes(List segments, int start) {
    for (final Iterator i = segments.iterator(); i.hasNext(); ) {
      final LaneSegment laneSegment = (LaneSegment)i.next();
      laneSegment.setLane(laneSegment.getLane() - start);
    }

  }

  /**
   * Runs only when expensive checks are on, and asserts that each segment is still listed by its
   * owner, for example after splitLanes trimmed it.
   */
  public static void checkSegments(List segments) {
    if (DebugFlags.isExpensiveCheckEnabled()) {
      for (final Iterator i = segments.iterator(); i.hasNext(); ) {
        final LaneSegment segment = (LaneSegment)i.next();
        Assertions.assertTrue(segment.getOwner().segments.contains(segment));
      }
    }
  }

  /**
   * Kept in insertion order, so getFirstSegment and getLastSegment return the earliest and latest
   * remaining segment.
   */
  private final List segments = new ArrayList();
  /**
   * The other lane of the pair, set on both sides by linkTo. It is null until then and again after
   * invalidate.
   */
  private @Nullable Lane parent;
  /**
   * Holds the partner's isPoint result as it was when linkTo ran. It is not recomputed later.
   */
  private boolean linked;
  /**
   * Set by linkTo: the lane it is called on is the left one of the pair.
   */
  private boolean left;
  /**
   * The sentinels are replaced by the first addSegment. An empty lane is not a point, because
   * MAX_VALUE and MIN_VALUE differ.
   */
  private int minLane = Integer.MAX_VALUE;
  private int minPos = Integer.MAX_VALUE;
  private int maxLane = Integer.MIN_VALUE;
  private int maxPos = Integer.MIN_VALUE;

  public int getMinLane() {
    return this.minLane;
  }

  public int getMinPos() {
    return this.minPos;
  }

  public int getMaxLane() {
    return this.maxLane;
  }

  public int getMaxPos() {
    return this.maxPos;
  }

  /**
   * True when all segments sit on one lane and the smallest start on it equals the largest end,
   * for example a single segment 4-4.
   */
  public boolean isPoint() {
    return this.minLane == this.maxLane && this.minPos == this.maxPos;
  }

  /**
   * Only allowed before linking, as the assertion requires parent to be null. Adding (2-5, lane 3)
   * and then (0-1, lane 3) gives minPos 0 and maxPos 5.
   */
  public LaneSegment addSegment(int start, int end, int lane, boolean split) {
    Assertions.assertTrue(this.parent == null);

    final LaneSegment s = new LaneSegment(this, start, end, lane, split);
    this.segments.add(s);
    if (lane < this.minLane) {
      this.minLane = lane;
      this.minPos = start;
    } else if (lane == this.minLane) {
      this.minPos = Math.min(start, this.minPos);
    }

    if (lane > this.maxLane) {
      this.maxLane = lane;
      this.maxPos = end;
    } else if (lane == this.maxLane) {
      this.maxPos = Math.max(end, this.maxPos);
    }

    return s;
  }

  /**
   * Fails through the assertion when the lane is not linked.
   */
  public @NotNull Lane getParent() {
    return Assertions.requireNotNull(parent);
  }

  public boolean isLinked() {
    return this.linked;
  }

  /**
   * Both lanes get parent set, so neither accepts further addSegment calls.
   */
  public void linkTo(Lane parent) {
    this.parent = parent;
    this.linked = parent.isPoint();
    parent.parent = this;
    parent.linked = this.isPoint();
    this.left = true;
    parent.left = false;
  }

  /**
   * True when the left lane of the pair is a single point, that is, the change has no text on the
   * left side.
   */
  public boolean isLeftExact() {
    // On the right lane, linked holds the left lane's isPoint result from linkTo.
    return this.left ? isPoint() : this.linked;
  }

  /**
   * True when the right lane of the pair is a single point, that is, the change has no text on the
   * right side.
   */
  public boolean isRightExact() {
    return this.left ? this.linked : isPoint();
  }

  /**
   * Clears only parent. The linked and left flags keep their values, and addSegment is allowed
   * again.
   */
  public void invalidate() {
    this.parent = null;
  }

  /**
   * Throws when the lane has no segments.
   */
  public LaneSegment getFirstSegment() {
    return (LaneSegment)this.segments.getFirst();
  }

  public LaneSegment getLastSegment() {
    return (LaneSegment)this.segments.getLast();
  }
}
