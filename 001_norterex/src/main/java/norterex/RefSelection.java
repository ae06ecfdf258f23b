/*
 * Holds a read-only view of selected ref descriptor entries with a shared empty instance. Callers
 * can ask for the first entry, the count, or a fresh list of each entry's target.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefSelection {
    public static final RefSelection EMPTY = new RefSelection(Collections.emptyList());
    private final List entries;

    public RefSelection(@NotNull List entries) {
        if (entries == null) {
            throwNullArgument(0);
        }

        // The caller's list is wrapped rather than copied, so later changes made through the
        // original list show through this selection.
        this.entries = Collections.unmodifiableList(entries);
    }

    @Nullable
    public RefDescriptorItem getFirst() {
        return (RefDescriptorItem) CollectionUtils.getSingleOrNull((Iterable) this.entries);
    }

    public List getValues() {
        // Builds a new list each call, with targets in entry order; changing it has no effect on
        // the selection.
        List values = new ArrayList();
        Iterator iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            RefDescriptorItem item = (RefDescriptorItem) iterator.next();
            values.add(item.getTarget());
        }

        return values;
    }

    public int getCount() {
        return this.entries.size();
    }

    /**
     * Every code reports argument "0", since only the constructor calls it.
     */
    private static void throwNullArgument(int p) {
        String format = "Argument %s for @NotNull parameter must not be null";
        Object[] formatArgs = new Object[]{"0"};
        String message = String.format(format, formatArgs);
        IllegalArgumentException exception = new IllegalArgumentException(message);
        throw exception;
    }
}
