/*
 * Immutable holder for a named range with an optional revision digest and two int bounds, read
 * directly through package-private fields. Only the name is checked; no relation between start and
 * end is enforced.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ReviewRange {
    /*package*/ final String name;
    /*package*/ final Sha1Digest revision;
    /*package*/ final int start;
    /*package*/ final int end;

    /*package*/ ReviewRange(@NotNull String name, @Nullable Sha1Digest revision, int start, int end) {
        if (name == null) throwNotNull(0);
        this.name = name;
        this.revision = revision;
        this.start = start;
        this.end = end;
    }

    /**
     * With a single check, the message always names parameter 0.
     */
    private static void throwNotNull(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    }
}
