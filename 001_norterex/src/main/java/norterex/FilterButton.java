/*
 * Pairs a filter attribute key with the SWT button that toggles that attribute in the filter
 * strip.
 */
package norterex;

import org.eclipse.swt.widgets.Button;

class FilterButton {
    final String filterKey;
    final Button button;

    public FilterButton(String filterKey, Button button) {
        this.filterKey = filterKey;
        this.button = button;
    }
}
