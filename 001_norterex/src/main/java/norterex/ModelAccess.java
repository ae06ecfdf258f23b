package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access to the working tree model that a LogModel holds.
 */
public interface ModelAccess {
    /**
     * Replaces the held model by newValue, which was built from oldValue.
     */
    void updateModel(@Nullable RefSelector oldValue, @NotNull RefSelector newValue);

    /**
     * updateModel replaces what this returns.
     */
    @NotNull
    RefSelector getModel();
}
