/*
 * Draws a small pull request badge into a graph lane with an SWT GC: a circle with an arrow rising
 * from it for the outgoing direction, otherwise a circle with an arrow below pointing up towards
 * it. Icon size is fixed at construction from the line thickness through BadgeMetrics. paint
 * centres the icon vertically in whatever row height it is given, and afterwards restores every GC
 * setting it changed.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

final class BadgeRenderer implements PaintableImage {

    private final Color color;
    private final boolean flipped;
    private final int laneWidth;
    private final int height;
    private final int thickness;
    @NotNull
    private final PullRequestDirection direction;

    public static int computeHeight(int thickness) {
        return BadgeMetrics.computeHeight(thickness);
    }

    /**
     * Hashes the review state's ref into a branch colour only when both build status and review
     * state exist; otherwise returns a fixed light grey.
     */
    public static Color colorFor(PullRequestItem entry, ConnectorColors connectorColors) {
        PullRequestRef value = entry.getBuildStatus();
        ReferenceItem refItem = entry.getReviewState();
        CommitRef3 branchRef = refItem != null ? refItem.getRef() : null;
        return value != null && refItem != null
                ? BranchColorAssigner.hashColor(branchRef, connectorColors)
                : new Color(192, 192, 192);
    }

    public BadgeRenderer(Color color, int thickness, int laneWidth, @NotNull PullRequestDirection direction, boolean flipped) {
        if (direction == null) {
            nullCheckFailed(0);
        }
        this.color = color;
        this.flipped = flipped;
        this.laneWidth = laneWidth;
        this.height = BadgeMetrics.iconHeight(thickness);
        this.thickness = thickness;
        this.direction = direction;
    }

    @Override
    public void paint(int x, int y, int height, @NotNull GC gc) {
        if (gc == null) {
            nullCheckFailed(1);
        }
        // The GC settings are saved first and put back in the finally block, so callers sharing
        // the GC keep their colours, antialiasing, line width and cap even if drawing throws.
        Color oldForeground = gc.getForeground();
        Color oldBackground = gc.getBackground();
        int oldAntialias = gc.getAntialias();
        int oldLineWidth = gc.getLineWidth();
        int oldCap = gc.getLineCap();
        try {
            int lineWidth = 2 * this.thickness;
            gc.setForeground(this.color);
            gc.setLineWidth(lineWidth);
            gc.setAntialias(1);
            // A flipped badge is drawn in the second of two lanes, which matches the doubled width
            // reported by getWidth.
            if (this.flipped) {
                x += this.laneWidth;
            }
            int xc = x + this.laneWidth / 2;
            // Centres the icon in the row; when the row is shorter than the icon the offset clamps
            // to 0 and the icon runs past the bottom. Example: a row of 21 and an icon of 15 give
            // an offset of 3.
            int yc = y + Math.max(0, height - this.height) / 2;
            // At thickness 2 an odd row height would leave the icon half a pixel high, so it is
            // moved down one pixel.
            if (height % 2 == 1 && this.thickness == 2) {
                ++yc;
            }
            int arrow = 2 * this.thickness;
            // With thickness 1 this gives radius 2, circle diameter n of 4 and a stroke of 2.
            int r = 2 * this.thickness;
            int n = 2 * r;
            if (this.direction == PullRequestDirection.outgoing) {
                // The circle sits just below the vertical middle; the arrow rises a quarter of the
                // icon height above it, and a tail of the same length hangs below it.
                int yt = yc + this.height / 2 - r;
                int lineHeight = this.height / 4;
                gc.drawOval(xc - r, yt, n, n);
                this.drawArrow(xc, yt - lineHeight, yt, arrow, gc);
                gc.drawLine(xc, yt + n, xc, yt + n + lineHeight);
            } else {
                // The circle is pushed below the top by one stroke plus a pixel. The upward arrow
                // starts one and a half strokes under it, and its shaft stops at the smaller of
                // two points: the icon bottom less one stroke, or just past the row.
                int yt = yc + lineWidth + 1;
                gc.drawOval(xc - r, yt, n, n);
                int yb = yc + Math.min(this.height - lineWidth, height + 1);
                this.drawArrow(xc, yt + n + lineWidth + lineWidth / 2, yb, arrow, gc);
            }
        } finally {
            gc.setLineCap(oldCap);
            gc.setLineWidth(oldLineWidth);
            gc.setAntialias(oldAntialias);
            gc.setForeground(oldForeground);
            gc.setBackground(oldBackground);
        }
    }

    @Override
    public int getWidth() {
        return this.flipped ? 2 * this.laneWidth : this.laneWidth;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    /**
     * Draws a chevron with its apex at (xc, yt) and arms s pixels down and to each side, then a
     * shaft from the apex down to yb.
     */
    private void drawArrow(int xc, int yt, int yb, int s, GC gc) {
        gc.drawPolyline(new int[]{xc - s, yt + s, xc, yt, xc + s, yt + s});
        gc.drawLine(xc, yt, xc, yb);
    }

    private static void nullCheckFailed(int i) {
        String fmt = String.format("Argument %s for @NotNull parameter must not be null", "3");
        throw new IllegalArgumentException(fmt);
    }
}
