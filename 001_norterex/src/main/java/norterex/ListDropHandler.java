/*
 * Connects a DropCallbacks object to table drag-and-drop with no row positions. computeDropIndex
 * ignores the point and the table, and returns 0 when acceptsDrop rejects the dragged items and 1
 * otherwise. moveItems passes the items to performDrop and ignores the index.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Installs drop handlers on a table viewer.
 */
public final class ListDropHandler
        extends AbstractTableDropHandler
{
    private final DropCallbacks handler;

    /**
     * Construction is the whole install step; the viewer goes to the superclass constructor and
     * the new instance is not kept here.
     */
    public static void install(@NotNull ControlState viewer, @NotNull DropCallbacks callbacks) {
        new ListDropHandler(viewer, callbacks);
    }

    private ListDropHandler(@NotNull ControlState viewer, @NotNull DropCallbacks callbacks) {
        super(viewer);

        this.handler = callbacks;
    }

    @Override
    protected int computeDropIndex(@NotNull List items, @NotNull Point p, @NotNull ControlState table) {
        if (!handler.acceptsDrop(items)) {
            return 0;
        }
        return 1;
    }

    @Override
    protected void moveItems(@NotNull List items, int itemIndex, @NotNull ControlState table) {
        handler.performDrop(items);
    }
}
