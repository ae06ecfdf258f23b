/*
 * Paints two stacked rounded rectangles in one color, centered on the vertical middle of the given
 * height, with the line width set to the graphic's size.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public final class RoundedBoxPainter extends SizedGraphic {

  private final Color color;

  public RoundedBoxPainter(@NotNull Color color, int size) {
    super(size);
    this.color = color;
  }

  @Override
  public void paint(int x, int y, int height, @NotNull GC gc) {
    // Antialias, foreground and line width are restored in finally so the shared GC is unchanged
    // for later painters even if drawing throws.
    final int holdAntialias = gc.getAntialias();
    final Color holdForeground = gc.getForeground();
    final int holdLineWidth = gc.getLineWidth();
    try {
      gc.setAntialias(SWT.ON);
      gc.setForeground(color);
      gc.setLineWidth(size);
      final int yCenter = y + height / 2;
      // Size 2 draws taller boxes: the upper one from yCenter-7 with height 12 and the lower one
      // from yCenter+5 with height 4. Any other size uses heights 7 and 3 at yCenter-6 and
      // yCenter+1. For example, y=0 and height=20 give yCenter=10, so size 2 draws at 3 and 15.
      if (size == 2) {
        gc.drawRoundRectangle(x + 2, yCenter - 7, width - 4, 12, 4, 4);
        gc.drawRoundRectangle(x, yCenter + 5, width, 4, 5, 5);
      } else {
        gc.drawRoundRectangle(x + 2, yCenter - 6, width - 4, 7, 4, 4);
        gc.drawRoundRectangle(x, yCenter + 1, width, 3, 3, 3);
      }
    } finally {
      gc.setAntialias(holdAntialias);
      gc.setForeground(holdForeground);
      gc.setLineWidth(holdLineWidth);
    }
  }
}
