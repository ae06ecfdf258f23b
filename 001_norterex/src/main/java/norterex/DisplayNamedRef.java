/*
 * Adds a human-readable name to a NamedRef2.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DisplayNamedRef extends NamedRef2 {
    @NotNull
    String getDisplayName();
}
