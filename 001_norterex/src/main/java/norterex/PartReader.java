/*
 * Turns one PrefsNode part into a value, which may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PartReader {
    @Nullable
    Object fromPart(@NotNull PrefsNode part);

}
