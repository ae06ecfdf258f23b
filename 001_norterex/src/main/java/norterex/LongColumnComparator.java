package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column comparator that sorts by a long value taken from each element and
 * shows that value as the column text.
 */
public abstract class LongColumnComparator extends TextComparator {
    protected LongColumnComparator(@NotNull String heading) {
        super(heading);
    }

    @Nullable
    @Override
    public String toText(@NotNull Object obj) {
        // The text is always the decimal long; this method never returns null although it is
        // marked nullable.
        return String.valueOf(toLong(obj));
    }

    @Override
    public int compare(@NotNull Object o1, @NotNull Object o2, boolean up) {
        // Sorting goes by the numeric value rather than the text, so 9 comes before 10.
        return Comparators.applyDirection(compareLongs(toLong(o1),toLong(o2)), up);
    }

    protected abstract long toLong(Object obj);

    private int compareLongs(long l1, long l2) {
        return Comparators.compareLongs(l1, l2);
    }

    /**
     * Final, so every subclass is reported as numeric.
     */
    @Override
    public final boolean isNumeric() {
        return true;
    }
}
