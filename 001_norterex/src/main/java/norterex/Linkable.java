/*
 * Single callback, attach, through which an object is handed another Linkable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Linkable {
    void attach(@NotNull Linkable link);
}
