package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * The base circle with a small crossed dot in its lower right corner; the cross takes the circle's
 * inner colour.
 */
class CrossDotPainter extends CircleNodeSymbol {

  /**
   * Nothing is drawn behind the body; only the front gets the crossed dot.
   */
  @Override
  protected void drawBack(GC g, int top, int left, int centerY, int centerX, int gridSize, Color borderColor, boolean isBigDiameter, boolean hugeCircle) {
  }

  @Override
  protected void drawFront(GC g, int top, int left, int centerY, int centerX, int gridSize, Color borderColor, boolean isBigDiameter, boolean hugeCircle) {
    // drawBody leaves the inner circle colour as background, which draws the cross lines.
    g.setForeground(g.getBackground());
    // Must come after the foreground swap, which reads the old background; the dot is then filled
    // in the border colour.
    g.setBackground(borderColor);
    drawCrossedDot(top, left, gridSize, g);
  }
}
