/*
 * A cache node that pairs a key, a pack offset and cached bytes with the links for the recency
 * list.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class DeltaBaseCacheEntry
{
    final Object key;
    final DeltaBaseData value;
    final long offset;
    @Nullable DeltaBaseCacheEntry prev;
    @Nullable DeltaBaseCacheEntry next;

    public DeltaBaseCacheEntry(Object key, long offset, DeltaBaseData value) {
        this.offset = offset;
        this.value = value;
        this.key = key;
    }
}
