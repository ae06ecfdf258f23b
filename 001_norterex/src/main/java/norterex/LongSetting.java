package norterex;

/**
 * Long setting backed by a {@link PrefsNode}.
 */
public final class LongSetting {
    private final String key;
    private final PrefsNode store;
    private long value;

    /**
     * Creates a new setting with value {@code 0}.
     */
    public LongSetting(String key, PrefsNode store) {
        this(key, 0, store);
    }

    /**
     * Creates a new setting with given {@code value}.
     */
    public LongSetting(String key, long value, PrefsNode store) {
        this.key = key;
        this.store = store;
        // The stored value wins over the given one, which only serves as the default when the key
        // is absent from the store.
        this.value = store.getLong(key, value);
    }

    /**
     * Returns the previous or default value.
     */
    public long getValue() {
        return value;
    }

    /**
     * Sets a new value or does nothing if {@code value} equals old value.
     */
    public void setValue(long value) {
        // Skipping equal values avoids a store write, so an unchanged setting never touches the
        // store.
        if (value == this.value) {
            return;
        }

        this.value = value;

        store.putLong(key, value);
    }
}
