/*
 * Supplies a non-null Sha1Digest each time provide is called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DigestProvider {
    @NotNull
    Sha1Digest provide();
}
