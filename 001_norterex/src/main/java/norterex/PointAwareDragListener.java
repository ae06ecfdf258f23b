package norterex;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

// Replaces the drag start coordinates with the recorded mouse-down location, if any.
class PointAwareDragListener extends DelegatingDragSourceListener {

    /**
     * Reads and clears the field of the owning PointAwareDragSource.
     */
    final PointAwareDragSource dragSource2;

    PointAwareDragListener(PointAwareDragSource dragSource2, DragSourceListener usersDragSourceListener) {
        super(usersDragSourceListener);
        this.dragSource2 = dragSource2;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        if (dragSource2.dragStartPoint != null) {
            event.x = dragSource2.dragStartPoint.x;
            event.y = dragSource2.dragStartPoint.y;
            // Cleared after use, so the point applies only to the drag that follows the recorded
            // mouse-down.
            dragSource2.dragStartPoint = null;
        }

        super.dragStart(event);
    }
}
