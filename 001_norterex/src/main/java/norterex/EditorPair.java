/*
 * Pairs a window placement provider with a column state provider.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface EditorPair {

    @NotNull
    WindowPlacementProvider getFirst();

    @NotNull
    ColumnStateProvider getSecond();
}
