/*
 * Supplies the Date column for comment rows. NamedDateComparator calls toDate to get each row's
 * date and handleNamed to draw the text it formats. Both downcast the value to CommentRow before
 * using the row.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DateColumn extends NamedDateComparator {
    public DateColumn(@NotNull DateFormatFactory formatter) {
        super("Date", formatter.getFormatter());
    }

    protected void drawText(@NotNull String text, @NotNull CommentRow node, @NotNull StyledTextSink sink) {
        // Row options are applied the same way as in CommentColumnBase, but without the
        // "(pending)" marker.
        RollbackOptionsApplier.applyOptions((cell) -> {
            cell.getLogger(text);
        }, node, sink);
    }

    @Nullable
    protected Date getDate(@NotNull CommentRow node) {
        return node.getDate();
    }

    @Override
    protected void handleNamed(@NotNull String text, @NotNull Object value, @NotNull StyledTextSink sink) {
        // The value must be a CommentRow, or the cast throws.
        this.drawText(text, (CommentRow)value, sink);
    }

    @Override
    @Nullable
    protected Date toDate(@NotNull Object value) {
        // Same CommentRow requirement as handleNamed.
        return this.getDate((CommentRow)value);
    }
}
