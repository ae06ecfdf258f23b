package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

/**
 * Handles painting, hovering and clicking for a toolbar. A button with a menu opens it when
 * released, when held for the long-click timeout, or at once on press if so configured.
 */
final class ToolbarMouseListener implements Listener {
	final Toolbar toolbar;

	/**
	 * The long-press check that waits for the current press; null when none waits.
	 */
	@Nullable LongPressTask pendingTask;

	ToolbarMouseListener(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
			case SWT.Paint:
				toolbar.onPaint(event);
				break;
			case SWT.MouseEnter:
			case SWT.MouseMove:
			case SWT.MouseHover:
				updateHover(event.x, event.y);
				break;
			case SWT.MouseExit:
				updateHover(-1, -1);
				break;
			case SWT.MouseDown:
				onMouseDown(event);
				break;
			case SWT.MouseUp:
				onMouseUp(event);
				break;
			default:
				break;
		}
	}

	private void updateHover(int x, int y) {
		ToolbarItem item = toolbar.itemAt(x, y);
		// Compared by reference, so moving onto another item counts as a change.
		boolean changed = item != toolbar.hoveredItem;
		toolbar.hoveredItem = item;
		// An item can ask for a repaint while the pointer stays on it.
		if (item != null && item.onHover(x, y)) {
			changed = true;
		}
		if (changed) {
			toolbar.setToolTipText(item != null ? item.getTooltip() : null);
			toolbar.redraw();
		}
	}

	private void onMouseDown(Event event) {
		// Only the first button presses items.
		if (event.button != 1) {
			return;
		}
		ToolbarItem item = toolbar.itemAt(event.x, event.y);
		if (item == null || !item.isClickable(true)) {
			return;
		}

		toolbar.pressedItem = item;
		toolbar.pressLocation = new Rectangle(event.x, event.y, 0, 0);
		// Capture makes the MouseUp arrive here even if the button is released outside the
		// toolbar.
		toolbar.setCapture(true);
		toolbar.redraw();

		if (!item.hasPopup()) {
			return;
		}
		if (Toolbar.popupOnMouseDownProp.getValueSynchronized()) {
			// The press state is cleared before the menu opens, so the later release finds no
			// pressed item.
			endPress();
			item.handleClick(event.x, event.y, true);
			return;
		}
		// The menu opens if the button is still held when the timeout runs out.
		LongPressTask task = new LongPressTask(this);
		// Replaces any earlier task. endPress clears it when the button is released before the
		// timeout.
		pendingTask = task;
		DisplayManager.timerExec(Toolbar.popupLongClickTimeoutProp.getValue(), task);
	}

	private void onMouseUp(Event event) {
		ToolbarItem pressedItem = toolbar.pressedItem;
		// A release with no recorded press is ignored, for example after the menu was opened on
		// press.
		if (pressedItem == null || event.button != 1) {
			return;
		}
		endPress();
		// A release outside the pressed item cancels the click.
		if (toolbar.itemAt(event.x, event.y) == pressedItem) {
			pressedItem.handleClick(event.x, event.y, false);
		}
	}

	private void endPress() {
		pendingTask = null;
		toolbar.pressedItem = null;
		toolbar.pressLocation = null;
		toolbar.setCapture(false);
		toolbar.redraw();
	}
}
