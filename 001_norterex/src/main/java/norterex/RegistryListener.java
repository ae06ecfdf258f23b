/*
 * Callbacks delivered by ModelRegistry after its lock is released. Each registry operation that
 * changes something ends with onRegistryChanged, after any more specific events.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RegistryListener {
    void onRegistryChanged(@NotNull ModelRegistry registry);

    void onHolderAdded(@NotNull LogModel model, @NotNull ModelRegistry registry);

    void onHolderRemoved(@NotNull LogModel model, @NotNull ModelRegistry registry);

    void onHolderActivated(@NotNull LogModel model, @NotNull ModelRegistry registry);

    void onHolderPruned(@NotNull LogModel model, @NotNull ModelRegistry registry);

    void onHolderUpdated(@NotNull LogModel model, @NotNull ModelRegistry registry);
}
