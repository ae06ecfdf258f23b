/*
 * Unsortable "Last Changed On" date column whose toDate casts each row to ReadOnlyVcsNode and
 * reads its end timestamp.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VcsNodeLastChangedColumn extends AbstractDateFormatPage {
    public VcsNodeLastChangedColumn(DateFormatFactory displayContext) {
        super("Last Changed On", displayContext);
    }

    @Nullable
    protected Date getLastChanged(@NotNull ReadOnlyVcsNode entry) {
        if (entry == null) {
            $$$reportNull$$$0(0);
        }

        // getEnd is passed to Date(long), so it is read as milliseconds since the epoch; a
        // negative value yields null instead of a date.
        long timestamp = entry.getEnd();
        return timestamp >= 0L ? new Date(timestamp) : null;
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    /**
     * Throws IllegalArgumentException naming argument 0 for a null entry.
     */
    private static void $$$reportNull$$$0(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }

    @Override
    @Nullable
    protected Date toDate(@NotNull Object entry) {
        return this.getLastChanged((ReadOnlyVcsNode)entry);
    }
}
