package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A base class for all comparators for {@link Date} values.
 *
 */
public abstract class DateComparator extends DateRenderer {

    /**
     * Constructor.
     *
     * @param formatter the date formatter
     */
    protected DateComparator(@NotNull ObservableDateFormatter formatter) {
        super(formatter);
    }

    /**
     * Converts a raw value retrieved from the model to a date.
     *
     * @param rawValue a raw value retrieved from the model
     * @return the date, or {@code null} if the value should be hidden
     */
    @Nullable
    protected abstract Date toDate(@NotNull Object rawValue);

    /**
     * Formats the date of a raw value retrieved from the model.
     *
     * @param rawValue a raw value retrieved from the model
     * @return the formatted date, or {@code null} if the value should be hidden
     */
    @Nullable
    public String formatObject(@NotNull Object rawValue) {
        Date date = toDate(rawValue);
        return date == null ? null : format(date);
    }

    /**
     * Compares the dates of two raw values.
     *
     * @param rawLeftValue  first raw value retrieved from the model
     * @param rawRightValue second raw value retrieved from the model
     * @param reversed      {@code true} to compare descending, {@code false} to compare ascending
     * @return a negative value when the first value comes before the second, a positive value when it comes after
     * and zero when they are equal
     */
    public final int compare(@NotNull Object rawLeftValue, @NotNull Object rawRightValue, boolean reversed) {
        Date leftValue = toDate(rawLeftValue);
        Date rightValue = toDate(rawRightValue);

        int result;
        // Hidden (null) dates are ordered by nullity alone, and the direction flag is not applied
        // to them.
        if (leftValue == null || rightValue == null) {
            result = Comparators.compareNullity(leftValue, rightValue);
        }
        else {
            result = Comparators.compareLongs(leftValue.getTime(), rightValue.getTime());
            result = Comparators.applyDirection(result, reversed);
            // Negation makes the ascending order put newer dates first, so 2000 ms sorts before
            // 1000 ms when reversed is false.
            result = -result; // show recent dates first
        }
        return result;
    }
}
