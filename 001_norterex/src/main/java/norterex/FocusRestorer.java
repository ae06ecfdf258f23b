/*
 * Restores focus after a slider click. Mouse enter records the focused control and adds a display
 * FocusIn filter that tracks focus moving anywhere but the slider. Mouse exit or dispose removes
 * the filter, and mouse up refocuses the recorded control unless it is disposed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class FocusRestorer implements Listener {
	final AbstractSliderPanel owner;
	private Control lastFocus;

	FocusRestorer(AbstractSliderPanel owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event event) {
		if (event.type == SWT.FocusIn) {
			if (event.widget != owner.slider)
				lastFocus = (Control) event.widget;
		} else if (event.type == SWT.MouseEnter) {
			lastFocus = event.display.getFocusControl();
			event.display.addFilter(SWT.FocusIn, this);
		} else if (event.type == SWT.MouseExit || event.type == SWT.Dispose) {
			event.display.removeFilter(SWT.FocusIn, this);
		} else if (event.type == SWT.MouseUp) {
			if (lastFocus != null && !lastFocus.isDisposed()) {
				lastFocus.setFocus();
			}
		}
	}
}
