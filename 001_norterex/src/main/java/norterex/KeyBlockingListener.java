package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A filter that blocks certain traverse events while a child editor has focus.
 *
 */
class KeyBlockingListener implements Listener {
    final InputPanel owner;

    KeyBlockingListener(InputPanel dynamicLayout) {
        this.owner = dynamicLayout;
    }

    @Override
    public void handleEvent(Event event) {
        // These traversals are cancelled outright so they never reach the focused child editor's
        // surroundings.
        switch (event.detail) {
            case SWT.TRAVERSE_NONE:
            case SWT.TRAVERSE_ESCAPE:
            case SWT.TRAVERSE_RETURN:
            case SWT.TRAVERSE_MNEMONIC:
            case SWT.TRAVERSE_PAGE_PREVIOUS:
            case SWT.TRAVERSE_PAGE_NEXT: {
                event.type = SWT.None;
                event.doit = false;
                break;
            }
            case SWT.TRAVERSE_TAB_PREVIOUS:
            case SWT.TRAVERSE_TAB_NEXT: {
                // Only Shift is allowed as a modifier; Tab with Ctrl, Alt or similar is cancelled.
                if ((event.stateMask & (SWT.MODIFIER_MASK ^ SWT.SHIFT)) != 0) {
                    // block tab traversal with any modifier other than shift
                    event.type = SWT.None;
                    event.doit = false;
                    break;
                }
                // continue ...
            }
            // Plain Tab and Shift+Tab fall through to here.
            default: {
                // Plain Tab and Shift+Tab are left untouched, so they still move the focus on.
                break;
            }
        }
    }

}
