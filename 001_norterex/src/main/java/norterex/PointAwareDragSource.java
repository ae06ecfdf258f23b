/*
 * Wraps an SWT DragSource so that, on Linux, a drag start reports the last recorded mouse-down
 * point. Every listener added here is wrapped in a PointAwareDragListener, which copies that point
 * into the event and then clears it.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class PointAwareDragSource {

    private final DragSource dragSource;
    Point dragStartPoint;

    public PointAwareDragSource(@NotNull Control control, int flags) {
        dragSource = new DragSource(control, flags);

        // When Platform2.isLinux() is false, the point stays null and drag-start events pass
        // through unchanged.
        if (Platform2.isLinux()) {
            // Remember the mouse-down location; it is used as the drag start point.
            control.addListener(SWT.MouseDown, event -> dragStartPoint = new Point(event.x, event.y));
        }
    }

    public void setTransfers(Transfer[] transfers) {
        dragSource.setTransfer(transfers);
    }

    public void addDragSourceListener(DragSourceListener listener) {
        dragSource.addDragListener(new PointAwareDragListener(this, listener));
    }
}
