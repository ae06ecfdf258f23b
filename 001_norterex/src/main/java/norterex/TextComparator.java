package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A base class to compare an object based on a fixed {@link String text} representation.
 *
 */
public abstract class TextComparator extends Column {

    protected TextComparator(String label) {
        super(label);
    }

    /**
     * Returns the fixed text representation of the {@code rawValue}.
     * <p>This value is also used by {@link #displayText(Object)} to render the item on screen.</p>
     *
     * @param rawValue the raw value from the model
     * @return the text, or {@code null} if it should be hidden
     */
    @Nullable
    public abstract String toText(@NotNull Object rawValue);

    /**
     * Returns the text to display on screen.
     *
     * @param item the source item
     * @return {@link #toText(Object)} or the empty {@link String}
     */
    @Override
    @NotNull
    public final String displayText(@NotNull Object item) {
        // A hidden value is displayed as an empty string.
        String text = StringUtils.nullToEmpty(toText(item));

        return text;
    }

    @Override
    protected void fillText(@NotNull Object item, @NotNull StyledTextSink sink) {
        sink.getLogger(toText(item));
    }

    @Override
    public void fillTextAt(@NotNull Object item, int index, @NotNull StyledTextSink sink) {
        // The per-index text comes from sortKey, which is null unless a subclass overrides it.
        sink.getLogger(sortKey(item));
    }

    @Nullable
    protected String sortKey(Object item) {
        return null;
    }

    @Override
    public int compare(@NotNull Object leftItem, @NotNull Object rightItem, boolean inverted) {
        return compareText(leftItem, rightItem, inverted);
    }

    /**
     * Compares two items by the text from {@link #toText(Object)}
     * using {@link Comparators#naturalCompare(String, String)}.
     *
     * @param leftItem  first source item
     * @param rightItem second source item
     * @param inverted  {@code true} to compare descending, {@code false} to compare ascending
     * @return a negative value when the first item comes before the second, a positive value when it comes after
     * and zero when they are equal
     */
    protected final int compareText(@NotNull Object leftItem, @NotNull Object rightItem, boolean inverted) {
        String leftText = toText(leftItem);
        String rightText = toText(rightItem);

        // Reference equality covers two nulls, or the same instance, before the null checks below.
        if (leftText == rightText) {
            return 0;
        }

        // Null ordering ignores inverted, so hidden values keep the same position in both
        // directions.
        int result = Comparators.compareNullity(leftText, rightText);
        if (result != 0) {
            return result;
        }

        result = Comparators.naturalCompare(leftText, rightText);
        result = Comparators.applyDirection(result, inverted);
        return result;
    }
}
