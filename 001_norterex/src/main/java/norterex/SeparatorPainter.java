/*
 * Listens for paint events on the compare container and draws the separator in the container's
 * border colour around the pane CompareLayout places second.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SeparatorPainter implements Listener {
    final Composite target;

    final CommitComparePanel owner;

    SeparatorPainter(CommitComparePanel panel, Composite bottomPane) {
        owner = panel;
        target = bottomPane;
    }

    // draws 1px separator lines next to the target pane
    @Override
    public void handleEvent(Event event) {
        Rectangle bounds = target.getBounds();
        event.gc.setBackground(BorderedPanel.getBorderColor((Control) owner.container));
        // A y of 0 means the panes sit side by side, so a vertical line goes in the free column
        // left of the pane and a horizontal line runs under both. Otherwise the panes are stacked,
        // and lines go just above and just below the pane.
        if (bounds.y == 0) {
            fillVertical(bounds.x - 1, 0, bounds.height, event.gc);
            fillHorizontal(0, bounds.height, bounds.x + bounds.width, event.gc);
        } else {
            fillHorizontal(0, bounds.y - 1, bounds.width, event.gc);
            fillHorizontal(0, bounds.y + bounds.height, bounds.width, event.gc);
        }
    }

    private void fillVertical(int x, int y, int height, GC gc) {
        gc.fillRectangle(x, y, 1, height);
    }

    private void fillHorizontal(int x, int y, int width, GC gc) {
        gc.fillRectangle(x, y, width, 1);
    }
}
