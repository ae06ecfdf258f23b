package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Column showing a date of each row as plain text, formatted and sorted by the date format of the
 * given factory. Subclasses tell the date of a row.
 */
public abstract class AbstractDateFormatPage extends NamedDateComparator {

    protected AbstractDateFormatPage(@NotNull String title, @NotNull DateFormatFactory dateFormatFactory) {
        // The factory is asked for its formatter only once, when the column is created.
        super(title, dateFormatFactory.getFormatter());
    }

    @Override
    protected void handleNamed(@NotNull String text, @NotNull Object row, @NotNull StyledTextSink sink) {
        // Appends the formatted date as plain text.
        sink.getLogger(text);
    }
}
