package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Null-safe equality.
 */
public final class Equality {

    private Equality() {
    }

    /**
     * True when both are null or the first equals the second.
     */
    public static boolean areEqual(@Nullable Object first, @Nullable Object second) {
        // Only first's equals is asked. If equals is asymmetric, the result can change when the
        // arguments are swapped.
        return first == null ? second == null : first.equals(second);
    }
}
