package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column whose cells show the plain text of toText, or the styled text of fillText. Rows sort by
 * the plain text in natural order.
 */
public abstract class TextColumnBase<T> extends Column<T> {

    protected TextColumnBase(@NotNull String name) {
        super(name);
    }

    /**
     * The plain text of the row's cell, or null to leave it empty; by default the text that
     * fillText writes. A subclass overrides at least one of the two.
     */
    @Nullable
    protected String toText(@NotNull T item) {
        return displayText(item);
    }

    @Override
    protected void fillText(@NotNull T item, @NotNull StyledTextSink sink) {
        sink.getLogger(toText(item));
    }

    /**
     * Orders by the texts in natural order; rows without text come first in both directions.
     */
    @Override
    public int compare(@NotNull T first, @NotNull T second, boolean descending) {
        String firstText = toText(first);
        String secondText = toText(second);
        // Reference equality catches two nulls and the same instance; equal but distinct strings
        // go on to the comparison.
        if (firstText == secondText) {
            return 0;
        }

        // Nullity is decided before the direction is applied, so rows without text stay first in
        // both directions.
        int result = Comparators.compareNullity(firstText, secondText);
        if (result != 0) {
            return result;
        }

        // Only the order of the texts themselves is reversed for descending.
        return Comparators.applyDirection(Comparators.naturalCompare(firstText, secondText), descending);
    }
}
