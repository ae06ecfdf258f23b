/*
 * Paints a circular node in layers: an optional outer ring, the subclass's back decoration, a disk
 * of radius height, the inner disk, then the subclass's front decoration. Subclasses supply only
 * drawBack and drawFront, and drawBody fixes the order, so anything drawBack paints is partly
 * covered by the disks.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

public abstract class CircleNodeSymbol extends NodeSymbol {

  protected abstract void drawBack(GC gc, int x, int top, int middle, int yCenter, int gridSize, Color borderColor, boolean isBigDiameter, boolean hugeCircle);

  protected abstract void drawFront(GC gc, int x, int top, int middle, int yCenter, int gridSize, Color borderColor, boolean isBigDiameter, boolean hugeCircle);

  protected CircleNodeSymbol() {
  }

  @Override
  protected void drawBody(GC gc, int gridSize, int x, int top, int middle, int yCenter, int height, int circleRadius, Color borderColor, Color circleColor, boolean bigExtent, boolean isBigDiameter, boolean hugeCircle) {
    // When this is true the inner disk is skipped, so the body stays a solid disk ringed by
    // circleColor. Example: height 5 with hugeCircle gives a ring radius of 7, an oval starting at
    // middle - 7 and 15 pixels wide.
    boolean drawAllBold = isBigDiameter && !DotPainter.boldInnerHoleOption.getValueSynchronized();
    if (drawAllBold) {
      int borderRadius = height + (hugeCircle ? 2 : 1);
      gc.setBackground(circleColor);
      gc.fillOval(middle - borderRadius, yCenter - borderRadius, 2 * borderRadius + 1, 2 * borderRadius + 1);
    }

    this.drawBack(gc, x, top, middle, yCenter, gridSize, borderColor, isBigDiameter, hugeCircle);
    gc.setBackground(borderColor);
    gc.fillOval(middle - height, yCenter - height, 2 * height + 1, 2 * height + 1);
    gc.setBackground(circleColor);
    if (!drawAllBold) {
      gc.fillOval(middle - circleRadius, yCenter - circleRadius, 2 * circleRadius + 1, 2 * circleRadius + 1);
    }

    this.drawFront(gc, x, top, middle, yCenter, gridSize, borderColor, isBigDiameter, hugeCircle);
  }
}
