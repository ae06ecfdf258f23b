package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Clears the search text when <i>Escape</i> is pressed.
 *
 */
class SearchClearListener implements Listener {
    final SearchField owner;
    /**
     * Time in milliseconds of the last clear; zero until the first clear.
     */
    private long t;

    SearchClearListener(SearchField searchControl) {
        this.owner = searchControl;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.detail == SWT.TRAVERSE_ESCAPE) {

            // clear the field if it's not empty
            if (owner.text.getText().length() > 0) {
                owner.text.setText("");
                event.doit = false;
                t = System.currentTimeMillis();
                return;
            }

            // on macOS, ignore an Escape that follows shortly after clearing
            if (Platform2.isMacOs() && System.currentTimeMillis() - t < 500) {
                event.doit = false;
                return;
            }
        }

        // process event normally
        event.doit = true;
    }

}
