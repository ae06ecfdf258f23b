/*
 * Feeds compressed bytes from a PackReader to an Inflater through a single 8192-byte buffer. reset
 * sets the start position, the expected size and an optional CRC32, and must come before fill.
 * Each fill reads the next chunk at position, hands it to the Inflater and advances position by
 * the count read.
 */
package norterex;

import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import org.jetbrains.annotations.Nullable;

class PackInflaterInput implements InflaterFeed {
    private final PackReader source;
    private final byte[] buffer;

    private long position;
    private int size;
    private long end;

    @Nullable
    private CRC32 crc;

    public PackInflaterInput(PackReader source) {
        this.source = source;
        this.buffer = new byte[8192];
    }

    @Override
    public boolean fill(Inflater inf) throws IOException {
        // A chunk is the smallest of size+128, the bytes left before the end of the source, and
        // 8192. Size 100 with plenty left reads 228 bytes, and nothing left makes fill return
        // false.
        final int n = Math.min(this.size + 128, (int) Math.min(this.end - this.position, this.buffer.length));
        this.source.readBytes(this.position, this.buffer, 0, n);
        inf.setInput(this.buffer, 0, n);
        this.position += n;
        return n > 0;
    }

    @Override
    public void setInput(Inflater inflater) {
    }

    @Override
    public void skip(long count) {
        if (this.crc != null) {
            // The first count bytes of the buffer go into the CRC, if one was supplied. count is
            // cast to int, so it is expected to stay within the buffer.
            this.crc.update(this.buffer, 0, (int) count);
        }
    }

    public void reset(long position, int size, @Nullable CRC32 crc) {
        // A negative size fails the assertion; end is taken from the source's current size on each
        // reset.
        Assertions.assertTrue(size >= 0);

        this.position = position;
        this.size = size;
        this.end = this.source.size();
        this.crc = crc;
    }
}
