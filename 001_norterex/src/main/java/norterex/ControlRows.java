/*
 * Collects rows that belong together so that their controls can be walked as one sequence. Each
 * Row given this group adds itself through addRow when it is constructed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class ControlRows {
    private final Collection rows;

    public ControlRows() {
        this.rows = new ArrayList(4);
    }

    Iterator controlIterator() {
        // Builds a fresh iterator on each call, over the rows as they stand at that moment.
        return new ControlIterator(this.rows);
    }

    void addRow(@NotNull Row row) {
        if (row == null) {
            reportNullViolation(0);
        }

        this.rows.add(row);
    }

    private static void reportNullViolation(int n) {
        // The message always names argument 0, the row.
        String fmt = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[]{"0"};
        String msg = String.format(fmt, args);
        IllegalArgumentException ex = new IllegalArgumentException(msg);
        throw ex;
    }
}
