/*
 * Keeps recently rebuilt pack objects in memory within a byte budget, looked up by reader identity
 * and pack offset. Each offset maps to one of 1024 slots, and a new entry replaces whatever holds
 * its slot. A doubly linked list runs from head (most recent) to tail (least recent) and decides
 * eviction order. get moves a hit to the head; put drops the slot's occupant, evicts from the
 * tail, then inserts at the head.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class DeltaBaseCache
{
    private final DeltaBaseCacheEntry[] table;
    private final int maxBytes;
    @Nullable
    private DeltaBaseCacheEntry head;
    @Nullable
    private DeltaBaseCacheEntry tail;
    private int usedBytes;

    public DeltaBaseCache() {
        // The default budget is 10 * 1024 * 1024 = 10,485,760 bytes.
        this(10 * 1024 * 1024);
    }

    public DeltaBaseCache(int maxBytes) {
        this.maxBytes = maxBytes;
        this.table = new DeltaBaseCacheEntry[1024];
    }

    @Nullable
    public DeltaBaseData get(Object key, long offset) {
        DeltaBaseCacheEntry entry = this.table[hashSlot(offset)];
        if (entry == null) {
            return null;
        } else if (entry.key == key && entry.offset == offset) {
            DeltaBaseData value = entry.value;
            if (value != null) {
                addFirst(entry);
                return value;
            }
        }
        return null;
    }

    public void put(Object key, long offset, byte[] data, int type) {
        if (data.length > this.maxBytes) {
            // cannot store items larger than budget; skip
            return;
        }
        int slot = hashSlot(offset);
        DeltaBaseCacheEntry old = this.table[slot];
        // The slot's occupant is dropped even when its key or offset differ, because a slot holds
        // one entry.
        if (old != null) {
            unlink(old);
            this.usedBytes -= old.value.data.length;
        }
        releaseMemory(data.length);
        DeltaBaseCacheEntry entry = new DeltaBaseCacheEntry(
            key, offset, new DeltaBaseData(data, type));
        this.table[slot] = entry;
        addFirst(entry);
        this.usedBytes += data.length;
    }

    private void releaseMemory(int required) {
        // Evicts from the tail until usedBytes + required fits in maxBytes; with max 100, used 90
        // and required 30, entries go until used is at most 70.
        while (this.usedBytes > this.maxBytes - required && this.tail != null) {
            DeltaBaseCacheEntry entry = this.tail;
            int slot = hashSlot(entry.offset);
            Assertions.assertTrue(this.table[slot] == entry);
            unlink(entry);
            this.table[slot] = null;
            this.usedBytes -= entry.value.data.length;
            Assertions.assertTrue(this.usedBytes >= 0);
        }
        if (this.usedBytes > 500 && this.tail == null) {
            System.out.println("CgPackDeltaBaseCache.releaseMemory");
        }
    }

    private void addFirst(DeltaBaseCacheEntry entry) {
        // Unlinking first lets an entry that is already listed move to the head without appearing
        // twice.
        unlink(entry);
        entry.prev = null;
        entry.next = this.head;
        if (this.head != null) {
            this.head.prev = entry;
        } else {
            this.tail = entry;
        }
        this.head = entry;
    }

    private void unlink(DeltaBaseCacheEntry entry) {
        DeltaBaseCacheEntry prev = entry.prev;
        DeltaBaseCacheEntry next = entry.next;
        // An entry with no neighbours is either the only list member or not linked at all; only
        // the first case clears head and tail.
        if (prev == null && next == null) {
            if (this.head == entry) {
                Assertions.assertTrue(this.tail == entry);
                this.head = null;
                this.tail = null;
            }
            return;
        }

        if (prev != null) {
            prev.next = next;
        } else {
            this.head = next;
        }
        if (next != null) {
            next.prev = prev;
        } else {
            this.tail = prev;
        }
    }

    private static int hashSlot(long offset) {
        // Keeps the low 10 bits, giving 0..1023 to match the table size; offset 1500 maps to slot
        // 476.
        return ((int) offset << 22) >>> 22;
    }
}
