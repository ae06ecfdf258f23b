/*
 * Draws a 12 by 10 unit icon. A polyline runs along the bottom left, and a filled five-point shape
 * is rotated 15 degrees about a point right of center. Line width, both colors and the transform
 * are reset afterward, so the GC is handed back as it was received.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public class RotatedMarkerIcon extends GraphIcon {
  // If null, the GC's current colors are used
  private final Color color;

  public RotatedMarkerIcon(@NotNull GraphStyle style, int scale, @NotNull Display display) {
    // Uses the style's signed color.
    this(style.getSignedColor(), scale, display);
  }

  public RotatedMarkerIcon(@NotNull Color color, int scale, @NotNull Display display) {
    super(12, 10, scale, display);
    this.color = color;
  }

  @Override
  protected void paintShape(int ox, int oy, GC g, Display display) {
    final Color saveForeground = g.getForeground();
    final Color saveBackground = g.getBackground();
    final int saveLineWidth = g.getLineWidth();
    try {
      g.setLineWidth(scale);
      if (color != null) {
        g.setForeground(color);
        g.setBackground(color);
      }

      final int leftMarkerHeight = 5;
      // This is the bottom edge of the scaled box: with scale 2 and oy 0, it is 0 + 10 * 2 - 1 =
      // 19.
      int markerBottomY = oy + height * scale - 1;
      // With scale 2 and ox 0, the line runs from (0,19) up to (2,13), down to (2,19), up to
      // (4,16) and (6,16), down to (5,19), and across to (12,19).
      final int[] leftMarkerPoints = new int[] {
          ox,                   markerBottomY,
          ox + scale,          markerBottomY - leftMarkerHeight * scale + 4,
          ox + scale,          markerBottomY,
          ox + 2 * scale,          markerBottomY - 3 * scale + 3,
          ox + 2 * scale + 2,  markerBottomY - 3 * scale + 3,
          ox + 2 * scale + 1,  markerBottomY,
          ox + 6 * scale,          markerBottomY
      };
      g.drawPolyline(leftMarkerPoints);

      final Transform tx = new Transform(display);
      try {
        final float angle = 15;
        // The rotated marker is drawn around a shifted origin
        tx.translate(ox + (width / 2f + 3) * scale, oy - (scale - 1));
        tx.rotate(angle);
        g.setTransform(tx);

        final int[] rotatedMarkerPoints = new int[] {
            -scale,    0,
             2 * scale,    0,
             2 * scale,    6 * scale,
             scale - 1,  10 * scale,
            -scale,    6 * scale
        };
        g.fillPolygon(rotatedMarkerPoints);

        // The transform is cleared before it is disposed, so later drawing on the GC is not
        // rotated.
        g.setTransform(null);
      }
      finally {
        tx.dispose();
      }
    }
    finally {
      g.setLineWidth(saveLineWidth);
      g.setForeground(saveForeground);
      g.setBackground(saveBackground);
    }
  }
}
