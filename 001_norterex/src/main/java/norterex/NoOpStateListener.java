/*
 * Implements StateListener with methods that only check their model argument and otherwise do
 * nothing; a null model throws IllegalArgumentException naming argument 0.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class NoOpStateListener implements StateListener {
    @Override
    public void onStateChanged(@NotNull WorkTreeModel model, boolean flag) {
        if (model == null) {
            throwNullViolation(0);
        }

    }

    @Override
    public void onStateReset(@NotNull WorkTreeModel model, boolean flag) {
        if (model == null) {
            throwNullViolation(1);
        }

    }

    // Throws the exception for a violated @NotNull contract.
    private static void throwNullViolation(int index) {
        String text = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(text);
    }
}
