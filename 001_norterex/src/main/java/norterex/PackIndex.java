/*
 * Shared lookup logic for pack index files. A subclass constructor calls readFanout with its
 * layout (table start, entry size and the bytes before each hash), and the base class then finds
 * objects by id. The 256-entry fanout holds, for each first-byte value, the running count of
 * objects whose first byte is at most that value. This bounds the slice of sorted entries a binary
 * search has to scan. findIndex gives a position in the whole sorted table, findOffset maps it to
 * a pack offset through the subclass's offsetAt, and getObjectId reads the hash at a position.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

abstract class PackIndex extends FileBackedIndex {
    private final byte[] hashBuffer = new byte[20];

    private final long[] fanout = new long[256];

    private long dataStart;
    private int entrySize;
    private int headerSize;

    private long objectCount;

    public abstract long offsetAt(long index) throws IOException;

    public abstract long crcAt(long index) throws IOException;

    public abstract byte[] getPackChecksum();

    protected static long scaledOffset(long offset, long index, int entrySize) {
        return offset + index * entrySize;
    }

    protected PackIndex(@NotNull Path path) throws IOException {
        super(path);
    }

    public final long getObjectCount() {
        return this.objectCount;
    }

    public final Sha1Digest getObjectId(long index) throws IOException {
        return Sha1Digest.fromBytes(this.readHash(index));
    }

    public final long findOffset(Sha1Digest digest) throws IOException {
        long idx = this.findIndex(digest);
        if (idx < 0) {
            return -1;
        }
        return this.offsetAt(idx);
    }

    public final long findIndex(Sha1Digest digest) throws IOException {
        final int firstByte = digest.firstByte();

        // Objects with smaller first bytes come first: if fanout[0x11] is 40, bucket 0x12 starts
        // at entry 40.
        final long bucketStart = firstByte > 0 ? this.fanout[firstByte - 1] : 0;

        final int idx = this.binarySearch(digest, firstByte);
        if (idx < 0) {
            // binarySearch reports a miss as -(a+1) within the bucket. Adding -bucketStart gives
            // -(bucketStart+a+1), the same form in global terms: bucketStart 10 and a 3 give idx
            // -4 and result -14, so the insertion point is 13.
            return -bucketStart + idx;
        } else {
            return bucketStart + idx;
        }
    }

    /**
     * Must run in the subclass constructor before any lookup, since findIndex, readHash and
     * getObjectCount all rely on the fields it sets. Each fanout entry is a 4-byte integer read as
     * unsigned; the last one is the total object count.
     */
    protected final long readFanout(long position, long dataStart, int entrySize, int entryHeaderSize) throws IOException {
        this.dataStart = dataStart;
        this.entrySize = entrySize;
        this.headerSize = entryHeaderSize;

        for (int idx = 0; idx < 256; idx++) {
            this.fanout[idx] = Integer.toUnsignedLong(this.readInt(position + idx * 4));
        }

        this.objectCount = this.fanout[255];

        return this.objectCount;
    }

    private int binarySearch(Sha1Digest digest, int bucket) throws IOException {
        final long bucketStart = bucket > 0 ? this.fanout[bucket - 1] : 0;
        // The bucket's size is cast to int. An empty bucket is a miss with insertion point 0.
        final int bucketSize = (int) (this.fanout[bucket] - bucketStart);
        if (bucketSize == 0) {
            return -1;
        }

        int a = 0;
        int b = bucketSize;

        do {
            // The unsigned shift halves a+b correctly even if the int sum overflowed.
            final int mid = (a + b) >>> 1;

            // A negative result means the target sorts before the stored hash, so the search goes
            // on in the lower half.
            final int diff = digest.compareToRaw(this.readHash(bucketStart + mid), 0);

            if (diff < 0) {
                b = mid;
            } else if (diff == 0) {
                return mid;
            } else {
                a = mid + 1;
            }
        } while (a < b);

        // a is where the digest would be inserted. Encoding it as -(a+1) keeps every miss
        // negative, even when a is 0.
        return -(a + 1);
    }

    /**
     * Entry idx's hash lies headerSize bytes into its entrySize-byte record, counted from
     * dataStart. Every call fills the one hashBuffer, so each read overwrites the previous hash.
     */
    private byte[] readHash(long idx) throws IOException {
        return this.readBytes(scaledOffset(this.dataStart, idx, this.entrySize) + this.headerSize, this.hashBuffer, 0, this.hashBuffer.length);
    }
}
