package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Turns left clicks on the connector's buttons into button events, and shows a hand cursor while
 * the mouse is over a button.
 */
final class ConnectorMouseHandler implements Listener {
    private final ConnectorPanel panel;

    ConnectorMouseHandler(ConnectorPanel panel) {
        this.panel = panel;
    }

    public void install(Control control) {
        control.addListener(SWT.MouseUp, this);
        control.addListener(SWT.MouseMove, this);
        control.addListener(SWT.MouseExit, this);
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.MouseUp:
                // Only button 1, the left button, clicks a button; other buttons are ignored.
                ButtonHit hit = event.button == 1 ? findHit(event.x, event.y) : null;
                if (hit != null) {
                    panel.onButtonClicked(hit);
                }
                break;
            case SWT.MouseMove:
                // The cursor is set on every move, so it returns to the default (null) as soon as
                // the pointer leaves a button.
                panel.setCursor(findHit(event.x, event.y) != null ? DisplayManager.getSystemCursor(SWT.CURSOR_HAND) : null);
                break;
            case SWT.MouseExit:
                // Resets the cursor because no move event follows once the pointer has left the
                // control.
                panel.setCursor(null);
                break;
            default:
                break;
        }
    }

    private ButtonHit findHit(int x, int y) {
        // The first region that contains the point wins, so overlapping regions resolve by list
        // order.
        for (ButtonHit hit : (Iterable<ButtonHit>) panel.hitRegions) {
            if (hit.contains(x, y)) {
                return hit;
            }
        }
        return null;
    }
}
