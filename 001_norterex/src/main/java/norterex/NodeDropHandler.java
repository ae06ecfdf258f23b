/*
 * Decides whether a source and its user data can be dropped, then performs the drop, given the
 * onNode flag and the SWT event.
 */
package norterex;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;

public interface NodeDropHandler {

    boolean canDrop(ColumnRendererFactory source, Object userData, boolean onNode, DropTargetEvent event);

    void drop(ColumnRendererFactory source, Object userData, Point location, boolean onNode, DropTargetEvent event);
}
