/*
 * Base for one column of the graph table. The group measures the column, writes the resulting
 * width, paints its background and cells, routes clicks to it and asks it for copy text. A column
 * takes part only while it is both visible and enabled.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class GraphColumn {

    /**
     * Content width without the 3-pixel padding on each side; written by
     * GraphColumnGroup.handleEvent.
     */
    int width;
    boolean visible = true;
    /**
     * This class has no setter for this field.
     */
    private boolean enabled = true;

    protected GraphColumn() {
    }

    /**
     * A negative result asks for the leftover row width; GraphColumnGroup asserts that at most one
     * column does this.
     */
    protected abstract int measureWidth(@NotNull VisibleGraphRows source, int rowHeight, boolean active, GC gc, Display display, Event e);

    protected void paintBackground(List<? extends GraphItem> visibleRows, int xOffset, int yOffset, int width, int rowHeight, boolean active, boolean hasFocus, Color foreground, Color[] backgrounds, GC gc, Event e) {
    }

    protected abstract void paintCell(GraphItem row, @NotNull VisibleGraphRows source, int rowNumber, int xOffset, int yOffset, int textYOffset, int width, int beginRow, int rowHeight, boolean selected, boolean active, boolean hasFocus, Color background, Color shadow, GC gc, Display display, Event e);

    protected void dispatchClick(GraphItem row, int x, StyledTextSink sink, BooleanFlag flag) {
    }

    public abstract void appendText(GraphItem row, StringBuilder builder);

    protected abstract void dispose();

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
