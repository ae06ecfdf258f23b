package norterex;

import java.io.IOException;

class SizeHeaderReader {

    public long value;

    final PackReader source;

    SizeHeaderReader(PackReader source) {
        this.source = source;
    }

    // Size: low 4 bits of the first byte, then 7 bits per continuation byte.
    public long readSizeHeader(int firstByte, long offset) throws IOException {
        int c = firstByte;
        this.value = c & 0xF;
        int shift = 4;

        while ((c & 0x80) != 0) {
            c = this.source.readByte(offset++) & 0xFF;
            this.value += (long) (c & 0x7f) << shift;
            shift += 7;
        }

        // Returns the position after the last size byte; the size is left in value.
        return offset;
    }
}
