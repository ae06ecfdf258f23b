/*
 * Holds digest-to-value pairs in two parallel arrays kept sorted by digest, so lookups and updates
 * binary-search the first count slots. Slots from count onward are null, and the arrays double
 * when an insert needs room.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DigestBucket
{
    private final int capacity;
    private Sha1Digest[] keys;
    private Object[] values;
    int count;

    public DigestBucket(int capacity)
    {
        this.capacity = capacity;
        keys = new Sha1Digest[capacity];
        values = new Object[capacity];
    }

    public @Nullable Object get(Sha1Digest key)
    {
        if (count == 0)
            return null;
        // Fast path for a single entry; on a mismatch it falls through to the binary search, which
        // then finds nothing and yields null.
        if (count == 1 && keys[0].equals(key))
            return values[0];
        int index = Arrays.binarySearch(keys, 0, count, key);
        return index >= 0 ? values[index] : null;
    }

    /**
     * Returns true only when a new key is inserted; replacing or removing an entry, or removing an
     * absent key, returns false.
     */
    public boolean put(@NotNull Sha1Digest key, @Nullable Object value)
    {
        int index = Arrays.binarySearch(keys, 0, count, key);
        if (index >= 0)
        {
            if (value == null)
            {
                System.arraycopy(keys, index + 1, keys, index, count - index - 1);
                System.arraycopy(values, index + 1, values, index, count - index - 1);
                count--;
                keys[count] = null;
                values[count] = null;
            }
            else
            {
                keys[index] = key;
                values[index] = value;
            }
            return false;
        }
        else if (value == null)
        {
            return false;
        }
        else
        {
            ensureCapacity(count + 1);
            // Turns the insertion point back into an index, e.g. keys [A, C] and key B give -2, so
            // i is 1 and C moves to slot 2.
            int i = -(index + 1);
            System.arraycopy(keys, i, keys, i+1, count-i);
            System.arraycopy(values, i, values, i+1, count-i);
            keys[i] = key;
            values[i] = value;
            count++;
            return true;
        }
    }

    private void ensureCapacity(int minCount)
    {
        if (values.length >= minCount)
            return;
        keys = Arrays.copyOf(keys, keys.length * 2);
        values = Arrays.copyOf(values, values.length * 2);
    }
}
