/*
 * Paints a conditional column's text in a theme color. Before each cell is painted, the GC
 * foreground is set from the theme key for that row. The subclass's paintAuxiliary then draws the
 * content, with every argument passed through unchanged.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class AuxiliaryTextColumn extends ConditionalColumn {

    protected abstract void paintAuxiliary(GraphItem row, @NotNull VisibleGraphRows source, int rowNumber, int xOffset, int yOffset, int textYOffset, int width, int beginRow, int rowHeight, boolean selected, boolean active, boolean hasFocus, Color background, Color shadow, GC gc, Display display, Event e);

    @Override
    protected final void paintContent(GraphItem row, @NotNull VisibleGraphRows source, int rowNumber, int xOffset, int yOffset, int textYOffset, int width, int beginRow, int rowHeight, boolean selected, boolean active, boolean hasFocus, Color background, Color shadow, GC gc, Display display, Event e) {
        // The color is set before delegating, so paintAuxiliary draws in the themed color without
        // looking it up itself.
        gc.setForeground(ThemeUtils.getColor(getTextKey(row), display));

        paintAuxiliary(row, source, rowNumber,
                xOffset, yOffset, textYOffset, width, beginRow, rowHeight, selected, active, hasFocus,
                background, shadow,
                gc, display, e);
    }

    /**
     * The default key is registered as gray by GraphView.registerColors; override this to pick a
     * color per row.
     */
    @NotNull
    protected String getTextKey(GraphItem row) {
        return "graph.auxColumn.text";
    }

}
