/*
 * Common paint path for node symbols: paint turns gridSize and fontStyle into a center, an outer
 * radius and an inner radius, then calls the subclass's drawBody with antialiasing on. Line width,
 * both GC colors and the antialias state are saved first and restored in finally, so a subclass
 * may change them freely.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

public abstract class NodeSymbol extends DotPainter {
  protected NodeSymbol() {
  }

  protected abstract void drawBody(GC gc, int gridSize, int x, int y, int xCenter, int yCenter, int height, int circleRadius, Color borderColor, Color circleColor, boolean bigExtent, boolean isBigDiameter, boolean hugeCircle);

  @Override
  public final void paint(GC gc, int gridSize, int x, int top, Color bodyColor, Color borderColor, FontStyle fontStyle) {
    // bold and bigBold thicken the symbol, big and bigBold enlarge it, and isLarge(gridSize)
    // selects the huge variants.
    boolean isBigDiameter = fontStyle == FontStyle.bold || fontStyle == FontStyle.bigBold;
    boolean bigExtent = fontStyle == FontStyle.big || fontStyle == FontStyle.bigBold;
    boolean hugeCircle = isLarge(gridSize);
    int margin = gridSize / 2;
    int borderWidth = DotPainter.computeWidthOffset(bigExtent, isBigDiameter, hugeCircle);
    int height = computeSize(gridSize, bigExtent, isBigDiameter, hugeCircle);
    int circleRadius = height - borderWidth;
    int yCenter = x + margin;
    int xCenter;
    if (hugeCircle) {
      xCenter = top + margin + (isBigDiameter ? 1 : 0);
    } else {
      xCenter = top + margin + (bigExtent && isBigDiameter ? 1 : 0);
    }

    int state = WidgetUtils.enableAntialias(gc);
    Color tmpBody = gc.getBackground();
    Color tmpBorder = gc.getForeground();
    int tmpLineWidth = gc.getLineWidth();

    try {
      // Arguments are positional: the fifth is x + margin, the sixth is top + margin, and
      // bodyColor comes before borderColor.
      this.drawBody(gc, gridSize, x, top, yCenter, xCenter, height, circleRadius, bodyColor, borderColor, bigExtent, isBigDiameter, hugeCircle);
    } finally {
      gc.setLineWidth(tmpLineWidth);
      gc.setForeground(tmpBorder);
      gc.setBackground(tmpBody);
      WidgetUtils.setAntialiasSafe(gc, state);
    }

  }
}
