/*
 * Draws the outline of a right-pointing triangle in an 8 by 8 unit box, filling it first when
 * requested. With scale 2 the points are (ox, oy), (ox + 14, oy + 8) and (ox, oy + 16).
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * Very basic triangle icon.
 */
public class TriangleIcon extends GraphIcon {
  private final boolean filled;

  public TriangleIcon(boolean filled, int scale, Display display) {
    super(8, 8, scale, display);
    this.filled = filled;
  }

  @Override
  protected void paintShape(int ox, int oy, GC g, Display display) {
    g.setLineWidth(1);
    final int[] points = new int[] {
        ox,                  oy,
        ox + (width - 1) * scale, oy + height / 2 * scale,
        ox,                  oy + height * scale};
    if (filled) {
      g.fillPolygon(points);
    }
    g.drawPolygon(points);
  }
}
