/*
 * Circle node with a thick diagonal stroke drawn behind the disks, so only the part of the stroke
 * outside the body shows.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

class ThickLineSymbol extends CircleNodeSymbol {

  @Override
  protected void drawBack(GC g, int top, int left, int centerY, int centerX, int gridSize, Color borderColor, boolean isBigDiameter, boolean hugeCircle) {
    // The stroke runs from the center gridSize / 2 - 2 across and gridSize / 3 - 2 down; gridSize
    // 18 gives 7 across and 4 down, with width 5 only when the symbol is both bold and huge.
    int maxWidth = gridSize / 2;
    int maxHeight = gridSize / 3;
    g.setForeground(borderColor);
    g.setLineWidth(isBigDiameter && hugeCircle ? 5 : 3);
    g.drawLine(centerY, centerX, centerY + maxWidth - 2, centerX + maxHeight - 2);
  }

  @Override
  protected void drawFront(GC g, int top, int left, int centerY, int centerX, int gridSize, Color borderColor, boolean isBigDiameter, boolean hugeCircle) {
  }
}
