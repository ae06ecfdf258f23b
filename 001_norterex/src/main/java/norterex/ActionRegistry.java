/*
 * Lookup of actions by their action event: a find that may return null, a get that must succeed,
 * and the set of registered keys.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActionRegistry {

    @Nullable
    Action findAction(@NotNull ActionEvent actionEvent);

    @NotNull
    Action getAction(@NotNull ActionEvent actionEvent);

    @NotNull
    Set getKeys();
}
