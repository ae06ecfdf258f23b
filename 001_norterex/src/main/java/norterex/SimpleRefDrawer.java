/*
 * Draws a single ref as a pill holding its display name, optionally followed by a tail section
 * that ends in a dot. layout computes the right edge from the text width and the tail, and paints
 * only when the background, text and line colors resolve. It records the end with setEnd in either
 * case.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SimpleRefDrawer extends NamedRefDrawer {

  private final boolean withTail;

  public SimpleRefDrawer(@NotNull GraphRefLabel ref, @NotNull String ownName, boolean withTail, @NotNull GraphLayoutNode location, @Nullable RefDecoration refsStyle, int cellHeight) {
    super(ref, ownName, location, refsStyle, cellHeight);
    this.withTail = withTail;
  }

  @Override
  public int layout(int posX, int topY, int maxCellHeight, boolean truncated, RefDecoration refsStyle, GC gc) {
    setSize(posX, maxCellHeight);

    String displayText = displayName();
    Color backgroundColor = backgroundColor();
    Color textColor = ownColor();
    Color triangleColor = accentColor();
    Color lineColor = resolveColor(refsStyle);
    int nameWidth = measureText(displayText, gc);
    int height = gc.getFontMetrics().getHeight();
    int y = advance(topY);
    int realCellHeight = retreat(maxCellHeight);
    int finishX = posX;
    int x = finishX + 2;
    int x2 = x + nameWidth + 2;
    // Without a tail, rightWidth is 0. With a tail it is at least two thirds of the cell: for
    // example, cell 18 gives 12 unless maxRadius of the margin is larger.
    int rightMargin = BranchDrawer.quarterOf(realCellHeight, this.withTail);
    int rightWidth = this.withTail ? Math.max((realCellHeight * 2) / 3, BranchDrawer.maxRadius(rightMargin)) : 0;
    int textFinish = x2 + rightWidth;

    if (backgroundColor != null && textColor != null && lineColor != null) {
      Color oldBackgroundColor = gc.getBackground();
      Color oldForegroundColor = gc.getForeground();
      try {
        // drawPill leaves the tail color as the GC background, so the next fill squares off the
        // right half of the tail in that color before the dot is drawn.
        drawPill(posX, textFinish, y, realCellHeight, backgroundColor, textColor, x2, rightWidth, triangleColor, gc);
        if (rightWidth > 0 && rightMargin > 0) {
          gc.fillRectangle((x2 + rightWidth) - (rightWidth / 2) + 1, y, rightWidth / 2, realCellHeight + 1);
          BranchDrawer.drawDot(rightMargin, textFinish, y, realCellHeight, refsStyle.color, gc);
        }
        gc.setForeground(lineColor);
        // highlighted keeps drawText's result for collectName.
        this.highlighted = drawText(gc, x, topY, realCellHeight, height, displayText);
      } finally {
        gc.setBackground(oldBackgroundColor);
        gc.setForeground(oldForegroundColor);
      }
    }
    setEnd(textFinish);
    return textFinish;
  }
}
