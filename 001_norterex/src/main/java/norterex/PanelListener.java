package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Mouse handling of the notification panel: the wheel moves to the previous or next notification,
 * and a notification the mouse is over does not fade out.
 */
final class PanelListener implements Listener {
	private final NotificationPanel panel;

	PanelListener(@NotNull NotificationPanel panel) {
		this.panel = panel;
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.MouseWheel:
			if (event.count != 0) {
				// A positive count, the wheel moved up, goes to the previous notification. A count
				// of 0 is ignored.
				panel.moveSelection(event.count > 0 ? -1 : 1);
			}
			break;
		case SWT.MouseEnter:
		case SWT.MouseMove:
			Notification2 selected = panel.selected;
			// Only notifications that close by themselves have a timeout to clear.
			if (selected != null && selected.getAutoCloseSeconds() > 0) {
				selected.setTimeout(0);
			}
			break;
		case SWT.Dispose:
			// Drops the reference so a disposed panel keeps no notification.
			panel.selected = null;
			break;
		default:
			break;
		}
	}
}
