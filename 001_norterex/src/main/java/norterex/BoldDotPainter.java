package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * The base circle with its centre filled in the border colour, leaving a ring of the inner colour.
 */
class BoldDotPainter extends CircleNodeSymbol {

  /**
   * Draws nothing behind the dot.
   */
  @Override
  protected void drawBack(GC g, int top, int left, int centerY, int centerX, int gridSize, Color borderColor, boolean isBigDiameter, boolean hugeCircle) {
  }

  @Override
  protected void drawFront(GC g, int top, int left, int centerY, int centerX, int gridSize, Color borderColor, boolean isBigDiameter, boolean hugeCircle) {
    // A sixth of the grid size is the base circle size, so a third of it keeps a visible ring.
    int radius = Math.max(1, gridSize / 18 + (isBigDiameter ? 1 : 0));
    // For gridSize 36 the radius is 2, or 3 with isBigDiameter; grids under 18 still get radius 1.
    g.setBackground(borderColor);
    g.fillOval(centerY - radius, centerX - radius, 2 * radius + 1, 2 * radius + 1);
  }
}
