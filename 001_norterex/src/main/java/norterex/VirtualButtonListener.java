/*
 * Makes spots in an SWT control act as buttons: subclasses map a point to a target with targetAt
 * and handle onClick, and a cursor layer is switched on while the pointer is over a target. A
 * click needs a button-1 press with no modifiers and a release on an equal target. attach must run
 * first, since it registers the listeners and creates the cursor request.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

public abstract class VirtualButtonListener implements Listener {
	@Nullable
	private Object pressedTarget;
	private CursorRequest cursorRequest;

	protected VirtualButtonListener() {
	}

	// Event types: 3 = MouseDown, 4 = MouseUp, 5 = MouseMove, 6 = MouseEnter, 7 = MouseExit
	@Override
	public void handleEvent(Event e) {
		if (e.type == 5 || e.type == 6 || e.type == 7) {
			boolean active = this.targetAt(e.x, e.y) != null;
			this.cursorRequest.setActive(active);
			// Entering or leaving the control cancels a pending press; a plain move keeps it.
			if (e.type != 5) {
				this.pressedTarget = null;
			}
		} else if (e.type == 3) {
			this.pressedTarget = this.isPrimaryClick(e) ? this.targetAt(e.x, e.y) : null;
		} else if (e.type == 4) {
			// A release of another button, or one made with modifiers, drops the pending press
			// without clicking.
			if (this.pressedTarget != null && !this.isPrimaryClick(e)) {
				this.pressedTarget = null;
				return;
			}

			Object target = this.targetAt(e.x, e.y);
			if (target != null && this.pressedTarget != null && Objects.equals(target, this.pressedTarget)) {
				this.onClick(target);
			} else {
				this.pressedTarget = null;
			}
		}
	}

	@Nullable
	protected abstract Object targetAt(int x, int y);

	protected abstract void onClick(Object target);

	public void attach(Control control) {
		this.attachWithButton(control, null);
	}

	public void attachWithButton(Control control, @Nullable CursorManager cursorManager) {
		if (cursorManager == null) {
			// Without a caller's manager, a private one is made and given the control.
			cursorManager = new CursorManager("virtualMouseButton");
			cursorManager.addControl(control);
		}

		control.addListener(5, this);
		control.addListener(6, this);
		control.addListener(7, this);
		control.addListener(3, this);
		control.addListener(4, this);
		this.cursorRequest = cursorManager.createLayer(21, 100, "virtualMouseButton");
	}

	private boolean isPrimaryClick(Event e) {
		return e.button == 1 && (e.stateMask & SWT.MODIFIER_MASK) == 0;
	}
}
