/*
 * Reads the version 1 pack index layout. The fanout table starts at byte 0 and entries follow at
 * byte 1024, each 24 bytes long with a 4-byte pack offset before the 20-byte hash. Offsets are
 * read straight from each entry and the pack checksum from the trailer; no CRCs are held.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class PackIndexV1 extends PackIndex {

    private final byte[] checksum;

    public PackIndexV1(@NotNull Path path) throws IOException {
        super(path);

        this.readFanout(0, 1024, 24, 4);

        // The file ends with two 20-byte checksums; the pack's checksum is the first, 40 bytes
        // before the end.
        this.checksum = this.readBytes((int) this.size() - 40, 20);
    }

    @Override
    public byte[] getPackChecksum() {
        return this.checksum;
    }

    @Override
    public long offsetAt(long idx) throws IOException {
        return Integer.toUnsignedLong(this.readInt(scaledOffset(1024, idx, 24)));
    }

    @Override
    public long crcAt(long idx) {
        // -1 stands for no CRC, as this layout stores none.
        return -1;
    }
}
