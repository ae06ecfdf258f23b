package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * String setting backed by a {@link PrefsNode}.
 */
public final class StringSetting {
    private final String key;
    private final PrefsNode store;
    @Nullable
    private String value;

    /**
     * Creates a new setting with value {@code null}.
     */
    public StringSetting(String key, PrefsNode store) {
        this(key, null, store);
    }

    /**
     * Creates a new setting with given {@code value}.
     */
    public StringSetting(String key, @Nullable String value, PrefsNode store) {
        this.key = key;
        this.store = store;
        // The stored value wins over the given one, which only serves as the default when the key
        // is absent.
        this.value = store.getString(key, value);
    }

    /**
     * Returns the previous or default value.
     */
    @Nullable
    public String getValue() {
        return value;
    }

    /**
     * Sets a new value or does nothing if {@code value} equals old value.
     */
    public void setValue(@Nullable String value) {
        // Objects.equals treats two nulls as equal, so clearing an already empty setting writes
        // nothing.
        if (Objects.equals(value, this.value)) {
            return;
        }

        this.value = value;

        ConfigUtils.putString(key, value, store);
    }
}
