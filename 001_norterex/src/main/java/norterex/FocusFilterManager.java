package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Display;

/**
 * Installs and removes a traverse event filter during the duration of focus of a child editor.
 *
 */
class FocusFilterManager implements FocusListener {
    final InputPanel owner;
    private final KeyBlockingListener filter;
    private final Display display;
    /**
     * True while the filter is registered with the display, so it is never removed twice.
     */
    private boolean installed;

    protected FocusFilterManager(InputPanel dynamicLayout, Display display) {
        this.owner = dynamicLayout;
        filter = new KeyBlockingListener(owner);
        this.display = display;
    }

    public void focusGained(FocusEvent e) {
        // The filter is global to the display, so it must be removed on focus loss to stop
        // affecting other controls.
        display.addFilter(SWT.Traverse, filter);
        installed = true;
    }

    public void focusLost(FocusEvent e) {
        display.removeFilter(SWT.Traverse, filter);
        installed = false;
    }

    /**
     * Uninstalls the filter when no longer needed.
     */
    protected void detachFilter() {
        // Only removes the filter when focus was never lost; the flag stays as it is because the
        // manager is no longer used.
        if (installed) {
            display.removeFilter(SWT.Traverse, filter);
        }
    }

}
