/*
 * Stores one non-null value into the given PrefsNode part.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PartWriter {
    void toPart(@NotNull Object value, @NotNull PrefsNode part);

}
