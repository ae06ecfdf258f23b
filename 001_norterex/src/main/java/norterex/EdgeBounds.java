/*
 * Rectangle stored as its four edges, with right and bottom equal to the start plus the size.
 * RectPacker uses it to clip obstacles, measure overlap and clamp sizes against a bounding area.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EdgeBounds {
  final int left;
  final int right;
  final int top;
  final int bottom;

  /**
   * Takes the rectangle as given; unlike the other constructor it does not assert a positive size.
   */
  EdgeBounds(Rectangle bounds) {
    left = bounds.x;
    right = bounds.x + bounds.width;
    top = bounds.y;
    bottom = bounds.y + bounds.height;
  }

  protected EdgeBounds(int left, int right, int top, int bottom) {
    Assertions.assertTrue(right > left);
    Assertions.assertTrue(bottom > top);
    this.left = left;
    this.right = right;
    this.top = top;
    this.bottom = bottom;
  }

  @Nullable
  protected EdgeBounds intersect(@NotNull EdgeBounds other) {
    int intersectionLeft = Math.max(left, other.left);
    int intersectionRight = Math.min(right, other.right);
    int intersectionTop = Math.max(top, other.top);
    int intersectionBottom = Math.min(bottom, other.bottom);

    if (intersectionLeft < intersectionRight) {
      if (intersectionTop < intersectionBottom) {
        return new EdgeBounds(intersectionLeft, intersectionRight, intersectionTop, intersectionBottom);
      }
    }

    return null;
  }

  /**
   * Multiplies the overlap on each axis, so the result is zero when the given box misses this one
   * on either axis; width and height must be positive.
   */
  protected int overlapArea(int x, int y, int width, int height) {
    Assertions.assertTrue(width > 0);
    Assertions.assertTrue(height > 0);

    int overlapX = RangeUtils.overlapLength(left, right, x, x + width);
    int overlapY = RangeUtils.overlapLength(top, bottom, y, y + height);

    return overlapX * overlapY;
  }

  protected Rectangle toRectangle() {
    return new Rectangle(left, top, right - left, bottom - top);
  }

  protected Point clampSize(Point size) {
    int maxWidth = right - left;
    int maxHeight = bottom - top;
    // Returns the same Point when it already fits; otherwise returns a new one with each axis cut
    // to this area's size.
    if (size.x <= maxWidth && size.y <= maxHeight) return size;
    return new Point(Math.min(size.x, maxWidth), Math.min(size.y, maxHeight));
  }
}
