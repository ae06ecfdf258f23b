/*
 * Reads the stored API key, and stores a key together with an optional previous key string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AiKeyStore {
    @NotNull
    AiApiKey getStoredKey();

    void store(@NotNull AiApiKey key, @Nullable String oldKey);
}
