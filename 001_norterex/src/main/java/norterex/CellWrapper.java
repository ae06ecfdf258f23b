/*
 * Wraps a status icon as a table cell image, centering it vertically in the row and, when marked,
 * drawing a badge shape after it; the reported width grows to make room for that badge.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

class CellWrapper implements PaintableImage {
    final int width;
    final PaintableImage inner;
    final boolean marked;
    final int height;
    final boolean highlighted;
    final FilePathColumn owner;

    CellWrapper(FilePathColumn owner, int width, PaintableImage inner, boolean marked, int height, boolean highlighted) {
        this.owner = owner;
        this.width = width;
        this.inner = inner;
        this.marked = marked;
        this.height = height;
        this.highlighted = highlighted;
    }

    @Override
    public void paint(int x, int y, int availableHeight, @NotNull GC gc) {
        if (gc == null) {
            throwArgumentNull(3);
        }
        // The width field holds the row height set by FilePathColumn.createCell, so with
        // availableHeight 24 and width 16 the icon starts 4 pixels below y.
        int centered = y + (availableHeight - this.width) / 2;
        this.inner.paint(x, centered, this.inner.getHeight(), gc);
        if (this.marked) {
            // The height field holds the icon's width, so the 16*scale badge starts a 2*scale gap
            // after the icon; getWidth adds the same 18*scale in total.
            CommitBadgeDrawer.drawBadgeShape(x + this.height + 2 * this.owner.scale, centered, 16 * this.owner.scale, this.highlighted, true, gc);
        }
    }

    @Override
    public int getWidth() {
        return this.inner.getWidth() + (this.marked ? 18 * this.owner.scale : 0);
    }

    @Override
    public int getHeight() {
        return this.width;
    }

    private static void throwArgumentNull(int argNumber) {
        String text = String.format("Argument %s for @NotNull parameter must not be null",
                new Object[]{3});
        throw new IllegalArgumentException(text);
    }
}
