package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * Draws a 240-degree border arc starting at -30 degrees, so the bottom part shows no border, then
 * fills the inner circle over it.
 */
class RightArcNode extends NodeSymbol {
  RightArcNode() {
  }

  @Override
  protected void drawBody(GC g, int gridSize, int top, int left, int xCenter, int yCenter, int height, int circleRadius, Color borderColor, Color circleColor, boolean bigExtent, boolean isBigDiameter, boolean hugeCircle) {
    g.setBackground(borderColor);
    g.fillArc(xCenter - height, yCenter - height, 2 * height + 1, 2 * height + 1, -30, 240);
    g.setBackground(circleColor);
    g.fillOval(xCenter - circleRadius, yCenter - circleRadius, 2 * circleRadius + 1, 2 * circleRadius + 1);
  }
}
