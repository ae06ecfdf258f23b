/*
 * Single SWT listener on a node tree's control that acts on the event type. Pointer movement shows
 * the hand cursor only over a hit cell, and leaving the control hides it. A left-button release
 * over a cell passes the cell's key and value to the tree's view handler. A menu request over a
 * cell opens a popup menu that the same handler fills. Every branch needs a successful
 * hitTestCell, and the two handler branches do nothing when viewHandler is null.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TreeMouseHandler implements Listener {
    /**
     * Request for the hand cursor on the tree control; setActive turns it on and off.
     */
    private final CursorRequest tooltip;
    final AbstractNodeTree tree;

    TreeMouseHandler(AbstractNodeTree tree) {
        this.tree = tree;
        // 21 = SWT.CURSOR_HAND
        this.tooltip = CursorManager.cursorFor(21, this.tree.tree);
    }

    @Override
    public void handleEvent(Event event) {
        Pair cell;
        // 5 = SWT.MouseMove, 7 = SWT.MouseExit, 4 = SWT.MouseUp, 35 = SWT.MenuDetect
        if (event.type == 5) {
            boolean overCell = this.tree.hitTestCell(new Point(event.x, event.y)) != null;
            this.tooltip.setActive(overCell);
        } else if (event.type == 7) {
            this.tooltip.setActive(false);
        } else if (event.type == 4) {
            // Only button 1 acts; other buttons return before any hit test.
            if (event.button != 1) {
                return;
            }

            cell = this.tree.hitTestCell(new Point(event.x, event.y));
            if (cell == null) {
                return;
            }

            if (this.tree.viewHandler != null) {
                // cell.first is cast to String and used as the key, and cell.second is passed on
                // as it is.
                this.tree.viewHandler.setValue((String) cell.first, cell.second);
            }
        } else if (event.type == 35 && event.detail == 0) {
            // Menu-detect coordinates arrive in display space and are converted to control space
            // before hit testing, whereas the mouse events above are already relative to the
            // control.
            Point point = this.tree.tree.toControl(event.x, event.y);
            cell = this.tree.hitTestCell(point);
            if (this.tree.viewHandler != null && cell != null) {
                PopupMenus.showMenuInControl(new DefaultMenuProvider(
                        (menu) -> this.tree.viewHandler.setValueWithMenu((String) cell.first, null, menu, this.tree.tree)), point, this.tree.tree);
                // Cancelling the event keeps the control's own context menu from also appearing.
                event.doit = false;
            }
        }

    }
}
