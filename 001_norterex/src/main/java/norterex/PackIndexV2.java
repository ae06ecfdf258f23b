/*
 * Reads the version 2 pack index layout after checking its signature and version. The fanout
 * follows the 8-byte header and 20-byte hashes start at 1032. After them come the CRC table, the
 * 4-byte offset table and the 8-byte large-offset table, in that order. Table starts are computed
 * once from the object count, and offsetAt and crcAt then index straight into them.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class PackIndexV2 extends PackIndex {
    private final long crcTableStart;
    private final long offsetTableStart;
    private final long largeOffsetTableStart;

    private final byte[] packChecksum;

    public PackIndexV2(@NotNull Path path) throws IOException {
        super(path);

        final int sig = this.readInt(0);
        if (sig != 0xFF744F63) {
            // The file is closed before throwing, since a failed constructor returns no instance
            // that could be closed later.
            this.close();
            throw new PackFormatException("Invalid pack index signature");
        }

        final int version = this.readInt(4);
        if (version != 2) {
            this.close();
            throw new PackFormatException("Invalid pack index version");
        }

        final long objectCount = this.readFanout(8, 1032, 20, 0);

        // For n objects, hashes take 20n bytes, then CRCs 4n, then offsets 4n. With n = 2, CRCs
        // start at 1072, offsets at 1080 and large offsets at 1088.
        this.crcTableStart = 1032 + objectCount * 20;
        this.offsetTableStart = this.crcTableStart + objectCount * 4;
        this.largeOffsetTableStart = this.offsetTableStart + objectCount * 4;

        this.packChecksum = this.readBytes((int) this.size() - 40, 20);
    }

    @Override
    public byte[] getPackChecksum() {
        return this.packChecksum;
    }

    @Override
    public long offsetAt(long idx) throws IOException {
        final long offset = Integer.toUnsignedLong(this.readInt(scaledOffset(this.offsetTableStart, idx, 4)));
        // If the top bit is clear, the 31-bit value is the offset itself. If it is set, the low 31
        // bits index the large-offset table, so 0x80000002 reads the 8-byte value at
        // largeOffsetTableStart + 16.
        if ((offset & 0x80000000L) == 0L) {
            return offset;
        }

        return this.readLong(scaledOffset(this.largeOffsetTableStart, offset & 0x7FFFFFFFL, 8));
    }

    @Override
    public long crcAt(long idx) throws IOException {
        return Integer.toUnsignedLong(this.readInt(scaledOffset(this.crcTableStart, idx, 4)));
    }
}
