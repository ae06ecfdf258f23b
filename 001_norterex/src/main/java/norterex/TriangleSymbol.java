/*
 * Paints a filled four-corner outline around the node center, and draws nothing when borderColor
 * is null.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

class TriangleSymbol extends NodeSymbol {
  TriangleSymbol() {
  }

  @Override
  protected void drawBody(GC g, int gridSize, int top, int left, int xCenter, int yCenter, int height, int circleRadius, Color borderColor, Color circleColor, boolean bigExtent, boolean isBigDiameter, boolean hugeCircle) {
    if (borderColor != null) {
      // The half-extent is rounded up to an odd number and grows by 2 when bold: height 6 gives 7,
      // or 9 when bold.
      int outerHalf = height;
      if (height % 2 == 0) {
        outerHalf = height + 1;
      }

      outerHalf = outerHalf + (isBigDiameter ? 2 : 0);

      int[] borderPolygon = new int[]{xCenter - outerHalf + 1, yCenter, xCenter, yCenter + outerHalf, xCenter + outerHalf,
        yCenter, xCenter, yCenter - outerHalf + 1};
      g.setBackground(circleColor);
      g.fillPolygon(borderPolygon);
      // After the fill, the first outline moves the left and top corners one pixel out. Each later
      // outline moves all four corners one pixel inward from the one before, stacking two
      // outlines, or four when bold, into a thicker border.
      borderPolygon[0]--;
      borderPolygon[7]--;
      g.setForeground(borderColor);
      g.drawPolygon(borderPolygon);
      ++borderPolygon[0];
      --borderPolygon[3];
      --borderPolygon[4];
      ++borderPolygon[7];
      g.drawPolygon(borderPolygon);
      if (isBigDiameter) {
        ++borderPolygon[0];
        --borderPolygon[3];
        --borderPolygon[4];
        ++borderPolygon[7];
        g.drawPolygon(borderPolygon);
        ++borderPolygon[0];
        --borderPolygon[3];
        --borderPolygon[4];
        ++borderPolygon[7];
        g.drawPolygon(borderPolygon);
      }
    }
  }
}
