/*
 * Circle node with no decoration: both hooks are empty, so only the disks that CircleNodeSymbol
 * draws appear.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

class EmptyBranchSymbol extends CircleNodeSymbol {

  @Override
  protected void drawBack(GC g, int top, int left, int centerY, int centerX, int gridSize, Color borderColor, boolean isBigDiameter, boolean hugeCircle) {
  }

  @Override
  protected void drawFront(GC g, int top, int left, int centerY, int centerX, int gridSize, Color borderColor, boolean isBigDiameter, boolean hugeCircle) {
  }
}
