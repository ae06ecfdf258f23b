/*
 * Read-only view of a secret's non-null name and its timestamp.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SecretInfo {
    @NotNull
    String getName();

    long getTimestamp();
}
