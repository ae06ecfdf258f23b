package norterex;

import org.jetbrains.annotations.NotNull;

/** Compares two sequences of lines. */
final class LineRangeComparator
{
    private final DocumentView leftLines;
    private final DocumentView rightLines;
    private final WhitespaceNormalizer comparator;

    /** Initializes a new instance, comparing lines between two document views. */
    public LineRangeComparator(@NotNull DocumentView left, @NotNull DocumentView right,
            @NotNull LineCompareOptions options)
    {
        leftLines = left;
        rightLines = right;
        comparator = options.toComparisonSettings();
    }

    /** Indicates whether two line ranges are equal. */
    public boolean rangesEqual(@NotNull IndexRange left, @NotNull IndexRange right)
    {
        int count = left.end - left.start + 1;
        if (count != right.end - right.start + 1) {
            return false;
        }

        for (int i = 0; i < count; i++) {
            String lhs = leftLines.getLineText(left.start + i);
            String rhs = rightLines.getLineText(right.start + i);
            if (!comparator.equalsNormalized(lhs, rhs)) {
                return false;
            }
        }
        return true;
    }
}
