/*
 * Base type for the dot shapes of the graph. It keeps one shared instance per shape and offers
 * static helpers for sizing and drawing. Dot size starts at one sixth of the value passed to
 * computeSize, never below 4. It grows by one pixel for the checked state, and by one more when
 * separateHoleAlpha and trimmed are both set and the bold-inner-hole setting is on.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

public abstract class DotPainter {
    static final BooleanProperty boldInnerHoleOption;

    static {
        boldInnerHoleOption = new BoldInnerHoleOption();
    }

    public static final DotPainter PLAIN_DOT = new EmptyBranchSymbol();
    public static final DotPainter BOLD_DOT = new BoldDotPainter();
    public static final DotPainter HOLLOW_DOT = new HollowDotPainter();
    public static final DotPainter OPEN_DOT = new RightArcNode();
    public static final DotPainter SQUARE_DOT = new TriangleSymbol();
    public static final DotPainter CROSS_DOT = new CrossDotPainter();
    public static final DotPainter ARROW_DOT = new ThickLineSymbol();
    public static final DotPainter EMPTY_DOT = new LeftArcNode();

    public abstract void paint(GC gc, int size, int x, int y, Color outerColor, Color dot, FontStyle holeColor);

    /**
     * Heights of 24 pixels and up count as large; 23 does not.
     */
    public static boolean isLarge(int heightPx) {
        return heightPx >= 24;
    }

    public static int computeSize(int i, boolean checked, boolean separateHoleAlpha, boolean trimmed) {
        // Example: i = 30 gives round(5.0) = 5, while i = 18 gives 3, which is raised to the
        // minimum of 4; with checked true that 4 becomes 5.
        int size = IntMath.roundToInt(((double) i) / 6.0);
        return Math.max(4, size)
                + (separateHoleAlpha && trimmed && DotPainter.boldInnerHoleOption.getValueSynchronized() ? 1 : 0)
                + (checked ? 1 : 0);
    }

    /**
     * The radius is size/2 - size/3, but never below 2. For size 12 that is 6 - 4 = 2, so the
     * center sits at (x + 10, y + 10) and the mark spans x + 8 to x + 12, touching the
     * bottom-right corner of the size-by-size box. SWT fills the disk with the background color
     * and draws the plus with the foreground color.
     */
    static void drawCrossedDot(int x, int y, int size, GC gc) {
        int thickness = size / 2 - size / 3;
        int cx = size + x - Math.max(2, thickness);
        int cy = size + y - Math.max(2, thickness);
        gc.fillOval(cx - Math.max(2, thickness), cy - Math.max(2, thickness), Math.max(2, thickness) * 2, Math.max(2, thickness) * 2);
        gc.drawLine(cx - Math.max(2, thickness), cy, cx + Math.max(2, thickness), cy);
        gc.drawLine(cx, cy - Math.max(2, thickness), cx, cy + Math.max(2, thickness));
    }

    private static void drawHorizontalLine(GC gc, int centerX, int halfWidth, int y) {
        gc.drawLine(centerX - halfWidth, y, centerX + halfWidth + 1, y);
    }

    /**
     * Example: large, thick and filled gives 4 + 2 - 0 = 6, and small, thin and unfilled gives 3 +
     * 0 - 1 = 2.
     */
    static int computeWidthOffset(boolean large, boolean thick, boolean filled) {
        return (large ? 4 : 3)
                + (thick ? (filled ? 2 : 1) : 0)
                - (filled ? 0 : 1);
    }
}
