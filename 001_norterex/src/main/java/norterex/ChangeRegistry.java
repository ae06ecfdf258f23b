/*
 * Contract for subscribing listeners to string keys and announcing changes to a key plus related
 * keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChangeRegistry {
    void register(@NotNull String key, @NotNull ChangedKeysListener listener);

    void unregister(@NotNull ChangedKeysListener listener);

    void notifyChanged(@NotNull String key, @NotNull String... relatedKeys);
}
