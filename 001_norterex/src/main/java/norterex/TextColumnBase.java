package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column whose cells show the plain text of toText; fillText may style it. Rows sort by that
 * text in natural order.
 */
public abstract class TextColumnBase<T> extends Column<T> {

    protected TextColumnBase(@NotNull String name) {
        super(name);
    }

    /**
     * The plain text of the row's cell, or null to leave it empty.
     */
    @Nullable
    protected abstract String toText(@NotNull T item);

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
        if (firstText == secondText) {
            return 0;
        }

        int result = Comparators.compareNullity(firstText, secondText);
        if (result != 0) {
            return result;
        }

        return Comparators.applyDirection(Comparators.naturalCompare(firstText, secondText), descending);
    }
}
