/*
 * A vertical header cell that paints no icon. Measuring reports no size (null), and drawing paints
 * nothing and returns 0.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class EmptyPaintCell extends VerticalHeaderPanel {

  EmptyPaintCell(BlameFrame ctx, String str, boolean flag, Action act, Composite parent) {
    super(str, flag, act, parent);
  }

  @Override
  @Nullable
  protected Point measureIcon(int source) {
    return null; // no image
  }

  @Override
  protected int drawIcon(int x, int y, int width, int height, GC gc) {
    return 0; // no image
  }
}
