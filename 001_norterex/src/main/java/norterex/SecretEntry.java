/*
 * Secret metadata that adds a non-null description to name and timestamp.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SecretEntry extends SecretInfo {
    @NotNull
    String getDescription();
}
