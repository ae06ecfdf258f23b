/*
 * Orders search entries by the index of their ActionEvent in the map built from
 * ActionSearchPanel's recent-action list.
 */
package norterex;

import java.util.Map;

class MenuOrderComparator extends LongKeyComparator {
    final Map order;

    MenuOrderComparator(final ActionSearchPanel actionSearchPanel, final Map order) {
        this.order = order;
    }

    @Override
    protected long keyOf(final Object item) {
        return this.rankOf((ActionSearchEntry) item);
    }

    protected long rankOf(final ActionSearchEntry actionEntry) {
        final Integer n = (Integer) this.order.get(actionEntry.action.getActionEvent());
        // An entry missing from the map gets Integer.MAX_VALUE, which ranks it after every indexed
        // entry.
        if (n == null) {
            return 2147483647L;
        }
        return n;
    }
}
