/*
 * Pairs an API key with the password store entry it was saved under, if any.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiStoredKey implements AiApiKey {
    @NotNull
    private final String key;

    /**
     * Null when the key has no password store entry.
     */
    @Nullable
    final String storeKey;

    AiStoredKey(@NotNull String key, @Nullable String storeKey) {
        this.key = key;
        this.storeKey = storeKey;
    }

    @Override
    @NotNull
    public String getValue() {
        return this.key;
    }
}
