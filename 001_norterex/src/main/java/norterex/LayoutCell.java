/*
 * Cell record with an index, level, order and bounding rectangle, whose four edges are derived
 * from the rectangle.
 */
package norterex;

import org.eclipse.swt.graphics.Rectangle;

public class LayoutCell {
  final int index;
  final int level;
  final int order;
  private final Rectangle bounds;

  public LayoutCell(int index, int level, int order, Rectangle bounds) {
    this.index = index;
    this.level = level;
    this.order = order;
    this.bounds = bounds;
  }

  public int getLeft() {
    return bounds.x;
  }

  public int getTop() {
    return bounds.y;
  }

  /**
   * Right and bottom are exclusive: bounds (10, 20, 30, 40) give right 40 and bottom 60.
   */
  public int getRight() {
    return bounds.x + bounds.width;
  }

  public int getBottom() {
    return bounds.y + bounds.height;
  }
}
