/*
 * Lets two debug properties turn off text measuring and painting for a column. measureWidth reads
 * both flags and caches in skipPaint whether to paint. paintCell then consults that cached value,
 * so measureWidth must run in the same layout pass before any cell is painted. Subclasses supply
 * measureContent and paintContent, because measureWidth and paintCell are final.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class ConditionalColumn extends GraphColumn {

    protected abstract int measureContent(@NotNull VisibleGraphRows source, int rowHeight, boolean active, GC gc, Display display, Event e);

    protected abstract void paintContent(GraphItem row, @NotNull VisibleGraphRows source, int rowNumber, int xOffset, int yOffset, int textYOffset, int width, int beginRow, int rowHeight, boolean selected, boolean active, boolean hasFocus, Color background, Color shadow, GC gc, Display display, Event e);

    /**
     * Written by measureWidth and read by paintCell; it stays false until the first measurement.
     */
    private boolean skipPaint;

    @Override
    protected final int measureWidth(@NotNull VisibleGraphRows source, int rowHeight, boolean active, GC gc, Display display, Event e) {
        // When preparation is skipped, the column gets a fixed width of 10 and painting is
        // suppressed as well, so content is neither measured nor drawn.
        final boolean skipPreparing = GraphColumnGroup.skipPreparingTextProp.getValueSynchronized();
        skipPaint = GraphColumnGroup.skipDrawingTextProp.getValueSynchronized() || skipPreparing;
        return skipPreparing ? 10 : measureContent(source, rowHeight, active, gc, display, e);
    }

    @Override
    protected final void paintCell(GraphItem row, @NotNull VisibleGraphRows source, int rowNumber, int xOffset, int yOffset, int textYOffset, int width, int beginRow, int rowHeight, boolean selected, boolean active, boolean hasFocus, Color background, Color shadow, GC gc, Display display, Event e) {
        if (!skipPaint) {
            paintContent(row,
                    source, rowNumber, xOffset, yOffset, textYOffset, width, beginRow, rowHeight,
                    selected, active, hasFocus,
                    background, shadow,
                    gc, display, e);
        }
    }

}
