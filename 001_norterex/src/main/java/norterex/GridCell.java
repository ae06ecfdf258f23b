/*
 * Describes one grid cell: its row, column, span and two alignments, checked once in the
 * constructor and then fixed. It also holds a size measured from a control and cached until it is
 * cleared or measured again. measure must run before getSize, since getSize has no fallback.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class GridCell {
    private final int row;
    private final int column;
    private final int height;
    private final int width;
    private final Alignment horizontalAlignment;
    private final Alignment verticalAlignment;
    /**
     * Null until measure runs, and null again after clearSize.
     */
    private Point cachedSize;

    /**
     * Null alignments are checked first. Then row and column must be 0 or more, and height and
     * width at least 1. For example (0, 0, 1, 2, ...) is accepted, while a height of 0 throws.
     */
    public GridCell(int row, int column, int height, int width, @NotNull Alignment horizontalAlignment, @NotNull Alignment verticalAlignment) {
        if (horizontalAlignment == null) {
            reportNullViolation(0);
        }

        if (verticalAlignment == null) {
            reportNullViolation(1);
        }

        if (row < 0) {
            throw new IllegalArgumentException("row must be positive");
        } else if (column < 0) {
            throw new IllegalArgumentException("column must be positive");
        } else if (height < 1) {
            throw new IllegalArgumentException("height must be non-zero positive");
        } else if (width < 1) {
            throw new IllegalArgumentException("width must be non-zero positive");
        } else {
            this.row = row;
            this.column = column;
            this.height = height;
            this.width = width;
            this.horizontalAlignment = horizontalAlignment;
            this.verticalAlignment = verticalAlignment;
        }
    }

    public int getRow() {
        return this.row;
    }

    public int getColumn() {
        return this.column;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public Alignment getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    public Alignment getVerticalAlignment() {
        return this.verticalAlignment;
    }

    public void measure(Control control, boolean force) {
        // Measures only on the first call or when force is true, so later calls reuse the cached
        // Point even if the control has changed since.
        if (this.cachedSize == null || force) {
            this.cachedSize = Sizes.computeSize(control, true);
        }

    }

    @NotNull
    public Point getSize() {
        // Calling this before measure, or after clearSize, throws IllegalStateException.
        Point result = this.cachedSize;
        if (result == null) {
            reportNullViolation(2);
        }

        return result;
    }

    public void clearSize() {
        this.cachedSize = null;
    }

    /**
     * n picks the report: 0 and 1 name constructor arguments 4 and 5 (the alignments, counting
     * from 0) with IllegalArgumentException; 2 reports a null getSize result with
     * IllegalStateException.
     */
    private static void reportNullViolation(int n) {
        String fmt;
        switch (n) {
            case 2:
                fmt = "@NotNull method must not return null";
                break;
            default:
                fmt = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] args = new Object[0];
        switch (n) {
            case 2:
                break;
            case 1:
                args = new Object[]{"5"};
                break;
            default:
                args = new Object[]{"4"};
        }

        String msg = String.format(fmt, args);
        RuntimeException ex;
        switch (n) {
            case 2:
                ex = new IllegalStateException(msg);
                break;
            default:
                ex = new IllegalArgumentException(msg);
        }

        throw ex;
    }
}
