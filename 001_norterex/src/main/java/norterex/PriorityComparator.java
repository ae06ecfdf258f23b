/*
 * Sort key for match priority. It is negated, so on an ascending key order priority 4 (key -4)
 * comes before priority 1 (key -1).
 */
package norterex;

class PriorityComparator extends LongKeyComparator {
    PriorityComparator(final ActionSearchPanel actionSearchPanel) {
    }

    @Override
    protected long keyOf(final Object item) {
        return this.priorityOf((ActionSearchEntry) item);
    }

    protected long priorityOf(final ActionSearchEntry actionEntry) {
        return -actionEntry.priority;
    }
}
