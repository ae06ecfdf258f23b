/*
 * Draws a 10 by 8 unit rounded box outline with a tab-like polyline along its left and top edges,
 * using a line width equal to the scale. The line width is restored afterward.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public class RoundedBoxIcon extends GraphIcon {
  public RoundedBoxIcon(int scale, @NotNull Display display) {
    super(10, 8, scale, display);
  }

  @Override
  protected void paintShape(int ox, int oy, GC g, Display display) {
    final int saveLineWidth = g.getLineWidth();
    try {
      g.setLineWidth(scale);
      // With scale 2, the box starts at (ox + 2, oy + 4), measures 17 by 11, and has corner arcs
      // of 4.
      g.drawRoundRectangle(ox + 2, oy + scale + 2,
          scale * width - 3, scale * (height - 1) - 3,
          scale * 2, scale * 2);
      g.drawPolyline(new int[] {
          ox + scale, oy + scale * height - 1,
          ox, oy + scale * height - 1 - scale,
          ox, oy + scale,
          ox + scale, oy,
          ox + scale * width / 2 - scale, oy,
          ox + scale * width / 2, oy + scale,
          ox + scale * width - scale * 2, oy + scale,
          ox + scale * width - scale, oy + 2 * scale,
      });
    }
    finally {
      g.setLineWidth(saveLineWidth);
    }
  }
}
