package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

/**
 * A tree item that paints over its row after the row has been drawn.
 */
interface SelfPaintingItem {
    /**
     * @param bounds the bounds of the row's item
     */
    void paint(Event event, Rectangle bounds);
}
