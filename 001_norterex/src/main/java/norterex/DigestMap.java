package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hash map, specialized for digests, with buckets.
 * @param <T> Retured value type
 *
 * The first n bits (1 <= n <= 30) of a digest select a slot. A slot holds a single entry
 * directly, or a bucket with entries sorted by digest once several digests share the slot.
 */
@SuppressWarnings("unchecked")
public class DigestMap<T>
{
    /**
     * Top bits of word0 choose the slot: bits 8 gives shift 24, so slot = first digest byte.
     */
    private final int shift;
    private final int mask;
    private final Object[] values;
    private final Sha1Digest[] keys;
    private final int bucketSize;
    /**
     * Only updated when a bucket is involved; direct slot inserts and removals leave it unchanged.
     */
    private int size;

    /**
     * Create a new map.
     * @param bits number of bits in key to be used for the bucket (1-30)
     */
    public DigestMap(int bits)
    {
        this(bits, 16);
    }

    DigestMap(int bits, int bucketSize)
    {
        Assertions.assertTrue(bits >= 1 && bits <= 30);
        shift = 32 - bits;
        // After the unsigned shift only bits remain, so the mask changes nothing but keeps the
        // index in range.
        mask = (1 << bits) - 1;
        this.bucketSize = bucketSize;
        keys = new Sha1Digest[(1 << bits)];
        values = new Object[(1 << bits)];
    }

    public @Nullable T get(@NotNull Sha1Digest key)
    {
        int index = hashOf(key);
        int bucketIndex = (index >>> shift) & mask;
        Object val = values[bucketIndex];
        if (val instanceof DigestBucket)
        {
            DigestBucket bucket = (DigestBucket)val;
            return (T)bucket.get(key);
        }
        else
        {
            // A slot with a bucket has a null key; a direct slot matches only its own digest.
            return key.equals(keys[bucketIndex]) ? (T)val : null;
        }
    }

    public void put(@NotNull Sha1Digest key, @Nullable T value)
    {
        int index = hashOf(key);
        int bucketIndex = (index >>> shift) & mask;

        Object val = values[bucketIndex];
        Sha1Digest key2 = keys[bucketIndex];
        if (val == null)
        {
            // Keys and values are set and cleared together, so an empty value means an empty key.
            Assertions.assertTrue(key2 == null);
            values[bucketIndex] = value;
            keys[bucketIndex] = value == null ? null : key;
        }
        else if (val instanceof DigestBucket)
        {
            Assertions.assertTrue(key2 == null);
            DigestBucket bucket = (DigestBucket)val;
            // A bucket with a new key returns true; size grows by count - 1, not by one.
            if (bucket.put(key, value))
                size += bucket.count - 1;
        }
        else
        {
            // Storing null removes the entry, and does nothing when the slot holds another digest.
            if (value == null)
            {
                if (key.equals(key2))
                {
                    values[bucketIndex] = null;
                    keys[bucketIndex] = null;
                }
            }
            else if (key.equals(key2))
            {
                values[bucketIndex] = value;
            }
            else
            {
                Assertions.assertTrue(key2 != null);
                // A second digest in the slot turns it into a bucket, and the slot's key is
                // cleared.
                DigestBucket newBucket = new DigestBucket(bucketSize);
                newBucket.put(key2, (T)val);
                newBucket.put(key, value);
                size++;
                values[bucketIndex] = newBucket;
                keys[bucketIndex] = null;
            }
        }
    }

    private static int hashOf(Sha1Digest key)
    {
        return key.getWord0();
    }
}
