/*
 * Paints one outlined 14-point polygon in a fixed colour, scaled from this graphic's width, height
 * and size, with the stroke width equal to size. Antialias value 1 is SWT.ON.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public final class PolygonIcon extends SizedGraphic {
    private final Color color;

    public PolygonIcon(Color color, int size) {
        super(size);
        this.color = color;
    }

    @Override
    public void paint(int x, int y, int width, @NotNull GC gc) {
        if (gc == null) {
            $$$reportNull$$$0(3);
        }

        // Antialias, foreground and line width are saved so the finally block can restore the
        // caller's GC state, even if drawing throws.
        int antialias = gc.getAntialias();
        Color foreground = gc.getForeground();
        int lineWidth = gc.getLineWidth();

        try {
            gc.setAntialias(1);
            gc.setLineWidth(this.size);
            // Coordinates come from eighths of the box. With width and height 16, size 1 and y 0:
            // baseY = 0 + 8 + 3 - 2 = 9, unitX = unitY = 2, and inset = (16 - 8 - 2) / 2 = 3. The
            // outline starts at (x, 11), rises to a top edge from (x + 7, 5) to (x + 9, 5), and
            // has its bottom edge at y 15. Integer division means widths below 8 give unitX 0.
            int baseY = y + this.height / 2 + 3 - 2 * this.size;
            int unitX = this.width / 8;
            int unitY = this.height / 8;
            int inset = (this.width - 4 * unitX - unitY) / 2;
            gc.setForeground(this.color);
            gc.drawPolygon(new int[]{x, baseY + unitX, x + unitX, baseY, x + unitX + inset, baseY, x + unitX + inset, baseY - unitX, x + 2 * unitX + inset, baseY - 2 * unitX, x + 2 * unitX + inset + unitY, baseY - 2 * unitX, x + 3 * unitX + inset + unitY, baseY - unitX, x + 3 * unitX + inset + unitY, baseY, x + this.width - unitX - 1, baseY, x + this.width - 1, baseY + unitX, x + this.width - 1, baseY + unitX + unitY, x + this.width - unitX - 1, baseY + 2 * unitX + unitY, x + unitX, baseY + 2 * unitX + unitY, x, baseY + unitX + unitY});
        } finally {
            gc.setAntialias(antialias);
            gc.setForeground(foreground);
            gc.setLineWidth(lineWidth);
        }

    }

    /**
     * Always reports argument 3, whatever the index.
     */
    private static void $$$reportNull$$$0(int index) {
        String format = "Argument %s for @NotNull parameter must not be null";
        throw new IllegalArgumentException(String.format(format, "3"));
    }
}
