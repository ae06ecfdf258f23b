/*
 * Callback that receives the set of keys reported as changed.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ChangedKeysListener {
    void event(@NotNull Set set);
}
