/*
 * Text column that renders one reflog entry per row: an optional formatted date, an optional short
 * commit id, then the entry label, all sent to a StyledTextSink. Long text is shortened in the
 * middle.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

class ReflogEntryColumn extends TextColumnBase {

    private final DateFormatFactory context;

    public ReflogEntryColumn(DateFormatFactory context) {
        super("Entry");
        this.context = context;
        this.setElider(TextElider.middleElider);
    }

    /**
     * Any call that passes the null checks ends in BugException, so entries are never ordered by
     * this column.
     */
    public int compareEntries(@NotNull ReflogEntry o1, @NotNull ReflogEntry o2, boolean reverse) {
        if (o1 == null) {
            ReflogEntryColumn.nullCheckFailed(0);
        }
        if (o2 == null) {
            ReflogEntryColumn.nullCheckFailed(1);
        }
        throw new BugException();
    }

    protected void renderEntry(@NotNull ReflogEntry logEntry, @NotNull StyledTextSink consumer) {
        if (logEntry == null) {
            ReflogEntryColumn.nullCheckFailed(2);
        }
        if (consumer == null) {
            ReflogEntryColumn.nullCheckFailed(3);
        }
        // An entry without a date skips the date part; each later part starts with a space.
        Date date = logEntry.getDate();
        if (date != null) {
            consumer.setValue(this.context.getFormatter().format(date), com.miratra.norterex.R.INFO);
        }
        // Read on every render, so changing the option affects rows rendered afterwards.
        if (ReflogPanel.prefixShortShaProp.getValueSynchronized()) {
            consumer.setValue(" - " + ObjectIds.toShortString(logEntry.getCommitId()) + " -", com.miratra.norterex.R.INFO);
        }
        consumer.getLogger(" " + logEntry.getLabel());
    }

    @Override
    protected void fillText(@NotNull Object item, @NotNull StyledTextSink consumer) {
        this.renderEntry((ReflogEntry)item, consumer);
    }

    @Override
    public int compare(@NotNull Object o1, @NotNull Object o2, boolean reverse) {
        return this.compareEntries((ReflogEntry)o1, (ReflogEntry)o2, reverse);
    }

    private static void nullCheckFailed(int n) {
        String fmt = String.format("Argument %s for @NotNull parameter must not be null", n == 1 || n == 3 ? "1" : "0");
        throw new IllegalArgumentException(fmt);
    }

}
