package norterex;

/**
 * A data object for e.g. combo- or list-boxes containing a labeled key string.
 */
public class LabeledKey implements KeyedItem
{
    /** the name */
    private final String name;
    /** the key of this object */
    private final String key;

    /**
     * Creates a data object with a name and a key.
     *
     * @param name the name
     * @param key the key
     */
    public LabeledKey(String name, String key)
    {
        // The key is normalized before storing, so getKey may differ from the argument passed in.
        key = FileNames.toCaseSafe(key);
        this.name = name;
        this.key = key;
    }

    @Override
    public final String getName()
    {
        return name;
    }

    @Override
    public final String getKey()
    {
        return key;
    }

    @Override
    public final String toString()
    {
        return name;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (o instanceof LabeledKey)
        {
            LabeledKey other = (LabeledKey) o;
            // Both name and key must match, while hashCode uses only the key; equal objects still
            // share a hash.
            return other.name.equals(name) && other.key.equals(key);
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        // A null key hashes to 0; equals would throw on a null name or key instead.
        return key != null ? key.hashCode() : 0;
    }
}
