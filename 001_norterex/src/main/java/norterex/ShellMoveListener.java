/*
 * Forwards moves and resizes of the shell to requestRefresh, so the popup keeps up when the whole
 * window is dragged or resized.
 */
package norterex;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

class ShellMoveListener implements ControlListener {
    final BlameLayoutController controller;

    ShellMoveListener(BlameLayoutController controller) {
        this.controller = controller;
    }

    public void controlMoved(ControlEvent e) {
        this.controller.requestRefresh();
    }

    public void controlResized(ControlEvent e) {
        this.controller.requestRefresh();
    }
}
