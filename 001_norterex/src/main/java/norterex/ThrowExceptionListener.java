/*
 * Selection listener that throws a RuntimeException without a message on every click, letting it
 * propagate into SWT event dispatch.
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ThrowExceptionListener extends SelectionAdapter {
	ThrowExceptionListener(ThrowExceptionDialog dialog) {
	}
	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {
		throw new RuntimeException();
	}
}
