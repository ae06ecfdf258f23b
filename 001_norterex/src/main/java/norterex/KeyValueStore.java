package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * String store keyed by RepoPaths. A null value is accepted by set, and get returns null for an
 * absent value.
 */
public interface KeyValueStore
{
    /**
     * get the value for a key
     *
     * @param key key parameter
     * @return associated value or null
     */
    @Nullable
    String get(@NotNull RepoPaths key);

    /**
     * set a key value pair
     *
     * @param key key parameter
     * @param value value to set
     */
    void set(@NotNull RepoPaths key, @Nullable String value);
}
