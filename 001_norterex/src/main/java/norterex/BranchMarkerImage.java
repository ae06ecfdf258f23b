package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Marker of a local branch row: a box in the branch color, outlined when the branch tracks a
 * remote branch, with an up arrow for outgoing and a down arrow for incoming commits.
 */
final class BranchMarkerImage extends SizedGraphic {

  private final Color color;
  private final Color borderColor;
  private final boolean outgoing;
  private final boolean incoming;
  private final boolean tracked;

  BranchMarkerImage(@NotNull Color color, @NotNull Color borderColor, boolean outgoing, boolean incoming, boolean tracked, int size) {
    super(size);
    this.color = color;
    this.borderColor = borderColor;
    this.outgoing = outgoing;
    this.incoming = incoming;
    this.tracked = tracked;
  }

  @Override
  public void paint(int x, int y, int height, @NotNull GC gc) {
    // GC state is restored in finally so later painters sharing the GC see it unchanged.
    final int holdAntialias = gc.getAntialias();
    final int holdLineWidth = gc.getLineWidth();
    final Color holdForeground = gc.getForeground();
    final Color holdBackground = gc.getBackground();
    try {
      gc.setAntialias(SWT.ON);
      // Line width equals size, so outlines and arrows scale with the marker.
      gc.setLineWidth(size);
      // For a marker 16 high in a row 20 high with size 1, the box is 14 high and its top is at y
      // + 3.
      final int boxHeight = Math.min(this.height, height) - 2 * size;
      final int top = y + (height - boxHeight) / 2;
      gc.setBackground(color);
      // Inset by size on each side, with corners of 4 * size.
      gc.fillRoundRectangle(x + size, top, width - 2 * size, boxHeight, 4 * size, 4 * size);
      gc.setForeground(borderColor);
      if (tracked) {
        // Only the outline depends on tracked; the border color set above also draws the arrows.
        gc.drawRoundRectangle(x + size, top, width - 2 * size, boxHeight, 4 * size, 4 * size);
      }
      // The arrows share the box: outgoing in the left half pointing up, incoming in the right
      // half pointing down.
      final int arm = 2 * size;
      // With size 1 the arm is 2, so each chevron is 4 wide and 2 tall.
      final int yc = top + boxHeight / 2;
      if (outgoing) {
        // The arrows sit at a third and at two thirds of the width.
        final int xc = x + width / 3;
        gc.drawPolyline(new int[]{xc - arm, yc + arm / 2, xc, yc - arm / 2, xc + arm, yc + arm / 2});
      }
      if (incoming) {
        final int xc = x + 2 * width / 3;
        gc.drawPolyline(new int[]{xc - arm, yc - arm / 2, xc, yc + arm / 2, xc + arm, yc - arm / 2});
      }
    } finally {
      gc.setAntialias(holdAntialias);
      gc.setLineWidth(holdLineWidth);
      gc.setForeground(holdForeground);
      gc.setBackground(holdBackground);
    }
  }
}
