package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * Mirror image of RightArcNode: the arc starts at 150 degrees, so the top part shows no border.
 */
class LeftArcNode extends NodeSymbol {
  LeftArcNode() {
  }

  @Override
  protected void drawBody(GC g, int gridSize, int top, int left, int xCenter, int yCenter, int height, int circleRadius, Color borderColor, Color circleColor, boolean bigExtent, boolean isBigDiameter, boolean hugeCircle) {
    g.setBackground(borderColor);
    g.fillArc(xCenter - height, yCenter - height, 2 * height + 1, 2 * height + 1, 150, 240);
    g.setBackground(circleColor);
    g.fillOval(xCenter - circleRadius, yCenter - circleRadius, 2 * circleRadius + 1, 2 * circleRadius + 1);
  }
}
