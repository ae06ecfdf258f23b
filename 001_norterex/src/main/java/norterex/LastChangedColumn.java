/*
 * Column that shows the last-changed time of RevisionFileEntry rows as a date and leaves the cell
 * empty for other items; sorting is switched off.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LastChangedColumn extends AbstractDateFormatPage {
    LastChangedColumn(String title, DateFormatFactory dateFormatFactory) {
        super(title, dateFormatFactory);
    }

    @Nullable
    protected Date getDate(@NotNull FileItem entry) {
        // Only RevisionFileEntry has a time; a negative value from getEnd means none and gives an empty
        // cell.
        if (entry instanceof RevisionFileEntry) {
            long timestamp = ((RevisionFileEntry) entry).getEnd();
            return timestamp >= 0L ? new Date(timestamp) : null;
        } else {
            return null;
        }
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    @Nullable
    protected Date toDate(@NotNull Object entry) {
        // The cast requires the table to hold only file items; getDate decides which of them get a
        // date.
        return this.getDate((FileItem) entry);
    }
}
