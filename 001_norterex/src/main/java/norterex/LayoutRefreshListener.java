/*
 * Forwards both moves and resizes of the blame view composite to requestRefresh, so the popup
 * repositions or hides along with the view.
 */
package norterex;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

class LayoutRefreshListener implements ControlListener {
    final BlameLayoutController controller;

    LayoutRefreshListener(BlameLayoutController controller) {
        this.controller = controller;
    }

    public void controlMoved(ControlEvent e) {
        this.controller.requestRefresh();
    }

    public void controlResized(ControlEvent e) {
        this.controller.requestRefresh();
    }
}
