package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the stored column layout of a table by the table's key, e.g. "commitFiles".
 */
public interface ColumnStateProvider {

    /**
     * Never null: a key with no stored layout still gets a state that can be saved into.
     */
    @NotNull
    ColumnState getColumnState(@NotNull String key);
}
