/*
 * Draws a commit badge shaped as a rounded body with a small downward tail, filling it only when a
 * selection is present, and records where it ends so the next item can follow. The fill color
 * depends on whether the model is enabled.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public final class CommitBadgeDrawer extends Drawer {
  @NotNull private final StyledTextItem model;

  /**
   * Geometry is computed even when isFirst is false, so the returned end (right edge plus 5) is
   * the same whether or not anything is drawn. For height 20: corner 3, ridge 5, body from y+2 to
   * y+13, tail tip at y+18, right edge x+18, tail between x+6 and x+11, returning x+23.
   */
  public static int drawBadgeShape(int x, int y, int height, boolean isEnabled, boolean isFirst, GC gc) {
    Color fg = gc.getForeground();
    Color bg = gc.getBackground();
    Color mark = null;
    if (isFirst) {
      mark = isEnabled ? Colors.LIGHT_ORANGE : Colors.blendWithFactor(gc.getDevice().getSystemColor(SWT.COLOR_LIST_BACKGROUND), Colors.LIGHT_ORANGE, 0.25);
      gc.setBackground(mark);
      gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    }
    int corner = height > 16 ? 3 : 2;
    int ridge = (height - 4) / 3;
    int topY = y + 2;
    int topArcY = topY + corner;
    int bottomY = y + height - 2;
    int notchBaseY = bottomY - ridge;
    int innerNotchY = notchBaseY - corner;
    int parachuteRightX = x + 17 * (notchBaseY - topY) / 10;
    int x1 = x;
    int x2 = x1 + corner;
    int x3 = x1 + (parachuteRightX - x1 - ridge) / 2;
    int x4 = x3 + ridge;
    int x5 = parachuteRightX;
    int x6 = x5 - corner;
    if (isFirst) {
      int[] path = new int[]{x2 + 1, topY, x1, topArcY + 1, x1, innerNotchY, x2, notchBaseY, x3, notchBaseY, x3, bottomY, x4, notchBaseY, x6, notchBaseY, x5, innerNotchY, x5, topArcY, x6, topY};
      gc.fillPolygon(path);
      // The outline reuses the fill points, except that the first point moves one pixel left and
      // the second one pixel up.
      path[0] = path[0] - 1;
      path[3] = path[3] - 1;
      gc.drawPolygon(path);
    }
    // Colors were changed only when a mark was chosen, so only then are they restored.
    if (mark != null) {
      gc.setBackground(bg);
      gc.setForeground(fg);
    }
    return x5 + 5;
  }

  public CommitBadgeDrawer(@NotNull GraphLayoutNode style, @NotNull StyledTextItem model, int maxWidth) {
    super(style, maxWidth);
    this.model = model;
  }

  @Override
  public int layout(int x, int y, int height, boolean isHovered, RefDecoration selection, GC gc) {
    setSize(x, height);
    int end = drawBadgeShape(x, y, height, this.model.isEnabled(), (selection != null), gc);
    setEnd(end);
    return end;
  }

  @NotNull
  public StyledTextItem getModel() {
    return this.model;
  }
}
