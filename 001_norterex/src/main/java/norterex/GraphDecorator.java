/*
 * Image that paints an inner image and then a triangle decoration on the same line. Its width is
 * the sum of both plus the gap, and its height is the taller of the two.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

class GraphDecorator implements PaintableImage
{
  final PaintableImage inner; // NOT nullable
  final TriangleIcon decoration; // NOT nullable

  GraphDecorator(AbstractGraphComparator comparator, PaintableImage inner, TriangleIcon decoration)
  {
    this.inner = inner;
    this.decoration = decoration;
  }

  @Override
  public void paint(int x, int y, int availableWidth, @NotNull GC gc)
  {
    int currentX = x;

    inner.paint(currentX, y, availableWidth, gc);
    currentX += inner.getWidth();

    // This 4-pixel gap must match the 4 in getWidth, or layout and painting will disagree.
    currentX += 4;

    ((GraphIcon) decoration).paint(currentX, y, availableWidth, gc);
  }

  @Override
  public int getWidth()
  {
    return inner.getWidth() + 4 + decoration.getWidth();
  }

  @Override
  public int getHeight()
  {
    return Math.max(inner.getHeight(), decoration.getHeight());
  }
}
