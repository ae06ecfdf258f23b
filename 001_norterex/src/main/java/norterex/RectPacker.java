/*
 * Chooses where to put a box of a given size inside a bounding area so that it covers as little as
 * possible of the obstacles added so far. Obstacles are clipped to the area when added.
 * findPlacement builds candidate x and y positions from the edges of the area and of every
 * obstacle. It then tests every pair and returns the top-left corner with the smallest total
 * overlap area.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

public final class RectPacker {
  /**
   * Holds EdgeBounds instances that are already clipped to base.
   */
  private final Collection others;
  private final EdgeBounds base;

  public RectPacker(@NotNull Rectangle bounds) {
    others = new ArrayList<>();
    base = new EdgeBounds(bounds);
  }

  public void addObstacle(@NotNull Rectangle r) {
    EdgeBounds intersection = base.intersect(new EdgeBounds(r));
    // Obstacles entirely outside the area, or touching it only at an edge, are dropped.
    if (intersection == null) return;
    others.add(intersection);
  }

  public Point findPlacement(Point size) {
    Assertions.assertTrue(size.x > 0);
    Assertions.assertTrue(size.y > 0);
    // With no obstacles, WidgetUtils.topCenterPoint places the box at the top centre of the area.
    if (this.others.isEmpty()) return WidgetUtils.topCenterPoint(size, base.toRectangle());

    // A box larger than the area is cut to the area's size, so the area's own left and top edges
    // always give valid candidates.
    Point pointToTest = base.clampSize(size);
    HashSet xCandidates = new HashSet();
    HashSet yCandidates = new HashSet();
    collectCandidates(base, pointToTest, xCandidates, yCandidates);

    for (Iterator iterator = this.others.iterator(); iterator.hasNext();) {
      EdgeBounds other = (EdgeBounds)iterator.next();
      collectCandidates(other, pointToTest, xCandidates, yCandidates);
    }

    List xList = new ArrayList(xCandidates);
    List yList = new ArrayList(yCandidates);
    Collections.sort(xList);
    Collections.sort(yList);

    // Starts at Integer.MAX_VALUE so the first pair tested is always taken; base.left and base.top
    // are always among the candidates.
    int minOverlap = 2147483647;
    int chosenX = base.left;
    int chosenY = base.top;


    // Rows are scanned top to bottom and positions left to right over sorted lists, and only a
    // strictly smaller overlap replaces the choice, so ties go to the topmost and then leftmost
    // position.
    for (Iterator iterator = yList.iterator(); iterator.hasNext();) {
      int testY = ((Integer)iterator.next()).intValue();

      for (Iterator iterator1 = xList.iterator(); iterator1.hasNext();) {
        int testX = ((Integer)iterator1.next()).intValue();
        int overlap = totalOverlap(testX, testY, pointToTest);
        if (overlap < minOverlap) {
          minOverlap = overlap;
          chosenX = testX;
          chosenY = testY;
        }
      }

    }


    return new Point(chosenX, chosenY);
  }

  private void collectCandidates(EdgeBounds otherRegion2, Point plannedSize, Set xCandidates, Set yCandidates) {
    addXCandidates(otherRegion2.left, plannedSize.x, xCandidates);
    addXCandidates(otherRegion2.right, plannedSize.x, xCandidates);
    addYCandidates(otherRegion2.top, plannedSize.y, yCandidates);
    addYCandidates(otherRegion2.bottom, plannedSize.y, yCandidates);
  }

  /**
   * Each edge gives two positions, one where the box starts at it and one where the box ends at
   * it, and positions that would push the box out of the area are skipped. For an area 0..100, a
   * box width of 30 and an obstacle at 40..60, the candidates are 0, 70, 40, 10, 60 and 30.
   */
  private void addXCandidates(int sharedX, int itemWidth, Set xCandidates) {
    int allowedMinX = base.left;
    int allowedMaxX = base.right - itemWidth;
    addIfInRange(sharedX, allowedMinX, allowedMaxX, xCandidates);
    addIfInRange(sharedX - itemWidth, allowedMinX, allowedMaxX, xCandidates);
  }

  private void addYCandidates(int sharedY, int itemHeight, Set yCandidates) {
    int allowedMinY = base.top;
    int allowedMaxY = base.bottom - itemHeight;
    addIfInRange(sharedY, allowedMinY, allowedMaxY, yCandidates);
    addIfInRange(sharedY - itemHeight, allowedMinY, allowedMaxY, yCandidates);
  }

  private void addIfInRange(int candidate, int min, int max, Set target) {
    if (candidate < min) {
      return;
    }

    if (candidate > max) {
      return;
    }
    target.add(Integer.valueOf(candidate));
  }

  /**
   * Adds up the overlap area with each obstacle, so a spot covering two obstacles counts both.
   */
  private int totalOverlap(int x, int y, Point size) {
    int total = 0;

    for (Iterator iterator = others.iterator(); iterator.hasNext();) {
      EdgeBounds other = (EdgeBounds)iterator.next();
      total += other.overlapArea(x, y, size.x, size.y);
    }


    return total;
  }
}
