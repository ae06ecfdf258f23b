/*
 * Decodes a variable-length offset from a PackReader at a given position. The decoded number is
 * left in the public value field, and the position just after the last byte read is returned.
 */
package norterex;

import java.io.IOException;

class OffsetReader {
    public long value;

    final PackReader source;

    OffsetReader(PackReader source) {
        this.source = source;
    }

    // Variable-length offset: 7 bits per byte, each continuation adds one before shifting.
    public long readOffset(long offset) throws IOException {
        long pos = offset;
        int c = source.readByte(pos++) & 255;
        value = c & 127;
        while ((c & 128) != 0) {
            // The increment makes two-byte encodings start where one-byte ones end. Bytes 0x80
            // 0x00 give (0+1)<<7 = 128, not 0.
            value++;
            c = source.readByte(pos++) & 255;
            value <<= 7;
            value += (c & 127);
        }

        return pos;
    }
}
