/*
 * Redraws the owner's text widget after a resize, but only when the widget has become wider than
 * the width recorded at the previous resize.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ResizeRedrawListener implements Listener {

    private int lastWidth;

    final TextViewBase owner;

    ResizeRedrawListener(TextViewBase owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        final int width = this.owner.textWidget.getSize().x;
        if (width == this.lastWidth) {
            return;
        }
        // lastWidth starts at 0, so the first resize only records the width, and a narrower width
        // never triggers a redraw.
        if (this.lastWidth > 0 && width > this.lastWidth) {
            this.owner.textWidget.redraw();
        }
        this.lastWidth = width;
    }
}
