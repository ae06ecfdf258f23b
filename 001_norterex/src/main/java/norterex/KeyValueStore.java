package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * String store keyed by TreeData. A null value is accepted by set, and get returns null for an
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
    String get(@NotNull TreeData key);

    /**
     * set a key value pair
     *
     * @param key key parameter
     * @param value value to set
     */
    void set(@NotNull TreeData key, @Nullable String value);
}
