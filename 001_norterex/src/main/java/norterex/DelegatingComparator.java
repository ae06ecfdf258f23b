package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A helper comparator implementation whose compare delegates to the
 * inherited text comparison.
 */
public abstract class DelegatingComparator extends TextComparator {
    protected DelegatingComparator(String heading) {
        super(heading);
    }

    @Override
    public final int compare(@NotNull Object o1, @NotNull Object o2, boolean up) {
        // Final, so subclasses change the order only through the text they supply.
        return compareText(o1, o2, up);
    }
}
