/*
 * DiffAlgorithm that checks that its three arguments are non-null and then returns null, doing no
 * diff work.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NullDiffAlgorithm implements DiffAlgorithm {
    @Nullable
    @Override
    public LineBlocksDiffResult diff(@NotNull final TokenizedLines tokenizedLines, @NotNull final TokenizedLines tokenizedLines2, @NotNull final CancellationChecker cancellationChecker) {
        if (tokenizedLines == null) {
            reportNullArgument(0);
        }
        if (tokenizedLines2 == null) {
            reportNullArgument(1);
        }
        if (cancellationChecker == null) {
            reportNullArgument(2);
        }
        // Null means no result, which the DiffAlgorithm contract allows.
        return null;
    }

    private static void reportNullArgument(final int n) {
        // Argument indexes 1 and 2 map to their own digit; any other index is reported as "0".
        final String format = String.format("Argument %s for @NotNull parameter must not be null", (n == 1) ? "1" : ((n == 2) ? "2" : "0"));
        throw new IllegalArgumentException(format);
    }
}
