/*
 * Reads a ByteBuffer from its start as an InputStream, advancing the buffer's own position so
 * reads consume it; the buffer is not copied.
 */
package norterex;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class ByteBufferInputStream extends InputStream {
    private final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer byteBuffer) {
        Assertions.check(byteBuffer.position()==0);
        this.buffer = byteBuffer;
    }

    @Override
    public int read() {
        if (this.buffer.position() >= this.buffer.limit()) {
            return -1;
        }

        // Masking with 0xff keeps byte values 0 to 255 apart from the -1 end marker.
        return this.buffer.get() & 0xff;
    }

    @Override
    public int read(@NotNull byte[] bytes, int off, int len) {
        len = Math.min(len, this.buffer.remaining());

        if (len <= 0) {
            return -1;
        }

        this.buffer.get(bytes, off, len);

        return len;
    }
}
