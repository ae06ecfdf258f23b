/*
 * Combines two comparators into a tie-breaking chain: the first decides, and the second is
 * consulted only when the first returns zero. Instances come only from the static of factories,
 * because the constructor is private.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ChainedComparator implements Comparator {
    private final Comparator first;
    private final Comparator second;

    public static Comparator of(@NotNull Comparator first, @NotNull Comparator second) {
        return new ChainedComparator(first, second);
    }

    public static Comparator of(@NotNull Comparator first,
                                @NotNull Comparator second,
                                @NotNull Comparator third) {
        // Nests as first then (second then third), so the third comparator runs only when both
        // earlier ones return zero.
        return new ChainedComparator(first, ChainedComparator.of(second, third));
    }

    private ChainedComparator(@NotNull Comparator first, @NotNull Comparator second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int compare(Object o1, Object o2) {
        int n = first.compare(o1, o2);
        if (n == 0) {
            n = second.compare(o1, o2);
        }
        return n;
    }

}
