package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * Only the border ring of the circle; the inside is left unpainted.
 */
class HollowDotPainter extends NodeSymbol {
  HollowDotPainter() {
  }

  @Override
  protected void drawBody(GC g, int gridSize, int top, int left, int xCenter, int yCenter, int height, int circleRadius, Color borderColor, Color circleColor, boolean bigExtent, boolean isBigDiameter, boolean hugeCircle) {
    // The ring is as wide as the border the filled symbols leave around their inner circle.
    int ringWidth = Math.max(1, height - circleRadius);
    // For example, with height 6 and circleRadius 4, ringWidth is 2 and radius is 5, which draws a
    // 10 pixel oval around the centre.
    int radius = height - ringWidth / 2;
    g.setForeground(borderColor);
    g.setLineWidth(ringWidth);
    g.drawOval(xCenter - radius, yCenter - radius, 2 * radius, 2 * radius);
  }
}
