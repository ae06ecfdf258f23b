/*
 * Lays out and paints a ref label shaped like an arrow pointing left, with an optional triangle
 * image before the name. layout measures the text, works out the right edge, and paints only when
 * the background, text and outline colors all resolve. It saves the GC colors before painting and
 * restores them in the finally block.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ArrowRefDrawer extends NamedRefDrawer {

  @NotNull
  private final GraphRefLabel item;

  public ArrowRefDrawer(@NotNull GraphRefLabel item, String first, @NotNull GraphLayoutNode location, @Nullable RefSpanDecoration ancestor, int cellHeight) {
    super(item, first, location, ancestor, cellHeight);
    this.item = item;
  }

  @Override
  public int layout(int posX, int topY, int maxCellHeight, boolean truncated, RefDecoration refsStyle, GC gc) {
    setSize(posX, maxCellHeight);

    boolean showTriangle = true;
    // The triangle appears only for refs whose signature type is signed, and it takes the image
    // width plus a 4 px gap.
    if (item.getSignatureType() != SignatureType.signed) {
      showTriangle = false;
    }
    PaintableImage triangle = showTriangle ? refsStyle.second : null;
    int xTriangleWidth = triangle != null ? triangle.getWidth() + 4 : 0;

    String displayText = displayName();
    int y = advance(topY);
    int realCellHeight = retreat(maxCellHeight);
    int hAdjust = realCellHeight / 2;
    int displayWidth = measureText(displayText, gc);
    int textHeight = gc.getFontMetrics().getHeight();
    // For example, with posX 0, a real cell height of 16, no triangle and text 40 wide, hAdjust is
    // 8 and finishX is 0+8+2+0+40+2 = 52.
    int finishX = posX + hAdjust + 2 + xTriangleWidth + displayWidth + 2;
    Color backgroundColor = backgroundColor();
    Color textColor = ownColor();
    Color outlineColor = resolveColor(refsStyle);
    // If any color is missing, the label is only measured: the end is returned, but nothing is
    // painted and setEnd is not called.
    if (backgroundColor == null || textColor == null || outlineColor == null) {
      return finishX;
    }
    // label shape with a point on the left side
    int[] points = {posX, y + realCellHeight / 2, posX + hAdjust, y + realCellHeight - 1, finishX, y + realCellHeight - 1, finishX, y, posX + hAdjust, y};

    Color oldBackgroundColor = gc.getBackground();
    Color oldForegroundColor = gc.getForeground();
    try {
      gc.setForeground(backgroundColor);
      gc.setBackground(textColor);
      gc.fillPolygon(points);
      gc.drawPolygon(points);
      gc.setForeground(outlineColor);
      int x = posX + hAdjust;
      if (triangle != null) {
        triangle.paint(x, topY, maxCellHeight, gc);
        x += xTriangleWidth;
      }
      // highlighted keeps drawText's result, and NamedRefDrawer.collectName reads it.
      this.highlighted = drawText(gc, x, topY, realCellHeight, textHeight, displayText);
      setEnd(finishX);
      return finishX;
    } finally {
      gc.setBackground(oldBackgroundColor);
      gc.setForeground(oldForegroundColor);
    }

  }
}
