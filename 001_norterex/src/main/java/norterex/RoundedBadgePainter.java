/*
 * Paints a filled rounded rectangle into a row with an SWT GC, optionally with a thick diagonal
 * stroke in a second colour. Width, height and stroke size come from SizedGraphic. The shape is
 * centred vertically, and the GC settings it changes are restored afterwards.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

final class RoundedBadgePainter extends SizedGraphic {

    private final boolean hasArrow;
    private final Color fillColor;
    private final Color strokeColor;

    public RoundedBadgePainter(boolean hasArrow, Color fillColor, Color strokeColor, int height) {
        super(height);
        this.hasArrow = hasArrow;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    @Override
    public void paint(int x, int y, int height, @NotNull GC gc) {
        if (gc == null) {
            nullCheckFailed(0);
        }
        // Keeps at least a pixel free above and below, so a 20-pixel badge in a 20-pixel row is
        // drawn 18 pixels high.
        int clampedHeight = Math.min(this.height, height - 2);
        Color oldForeground = gc.getForeground();
        Color oldBackground = gc.getBackground();
        int oldAntialias = gc.getAntialias();
        int oldLineWidth = gc.getLineWidth();
        try {
            gc.setAntialias(1);
            gc.setLineWidth(this.size);
            // Badges under 24 pixels high get a tighter corner arc.
            int arc = clampedHeight < 24 ? 4 : 6;
            gc.setBackground(this.fillColor);
            gc.fillRoundRectangle(x, y + (height - clampedHeight) / 2, this.width + 1, clampedHeight + 1, arc, arc);
            gc.setBackground(this.strokeColor);
            gc.setForeground(this.strokeColor);
            int yc = y + height / 2;
            if (this.hasArrow) {
                // Example with size 1, clamped height 20 and width 16: hs = min(8, 11) = 8, x0 = x
                // + 3, x1 = x0 + 7 and y1 = y0 + 8, giving a slanted band from lower left to upper
                // right.
                int hs = Math.min(clampedHeight / 2 - 8 * this.size + 6, this.width - 5 * this.size);
                int arrow = 5 * this.size - 2 - (this.size - 1);
                int x0 = x + arrow;
                int x1 = x0 + hs - 1;
                int y0 = yc - hs / 2 + (this.size - 1) * 2;
                int y1 = y0 + hs;
                gc.fillPolygon(new int[]{x0 - 2 * this.size, y1, x0, y1 + 2 * this.size, x1 + 2 * this.size, y0, x1, y0 - 2 * this.size});
                // The outline adds a corner point at (x1 + 2s, y0 - 2s), which squares off the
                // upper-right end that the fill leaves slanted.
                gc.drawPolygon(new int[]{x0 - 2 * this.size, y1, x0, y1 + 2 * this.size, x1 + 2 * this.size, y0, x1 + 2 * this.size, y0 - 2 * this.size, x1, y0 - 2 * this.size});
            }
        } finally {
            gc.setLineWidth(oldLineWidth);
            gc.setAntialias(oldAntialias);
            gc.setForeground(oldForeground);
            gc.setBackground(oldBackground);
        }
    }

    private static void nullCheckFailed(int n) {
        String fmt = String.format("Argument %s for @NotNull parameter must not be null", "3");
        throw new IllegalArgumentException(fmt);
    }
}
