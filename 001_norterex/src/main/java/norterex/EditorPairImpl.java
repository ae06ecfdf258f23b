/*
 * Immutable holder for a window placement provider and a column state provider. The constructor
 * stores both references as passed, without checking them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class EditorPairImpl implements EditorPair {

    private final WindowPlacementProvider first;
    private final ColumnStateProvider second;

    public EditorPairImpl(WindowPlacementProvider first, ColumnStateProvider second) {
        this.first = first;
        this.second = second;
    }

    @Override
    @NotNull
    public WindowPlacementProvider getFirst() {
        return first;
    }

    @Override
    @NotNull
    public ColumnStateProvider getSecond() {
        return second;
    }
}
