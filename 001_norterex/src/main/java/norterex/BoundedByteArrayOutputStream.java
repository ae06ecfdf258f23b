/*
 * Collects written bytes into an array of the size given to the constructor. Bytes past that limit
 * are dropped silently, and the loss is recorded in a flag read through isTruncated.
 */
package norterex;

import java.io.OutputStream;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class BoundedByteArrayOutputStream extends OutputStream {

    private final byte[] buffer;
    private int count;
    private boolean truncated;

    public BoundedByteArrayOutputStream(int limit) {
        this.buffer = new byte[limit];
    }

    @Override
    public void write(int b) {
        if (count >= buffer.length) {
            truncated = true;
            return;
        }
        buffer[count++] = (byte) b;
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) {
        // Clips the copy to the space left. With limit 10, count 8 and len 5, only 2 bytes are
        // copied and truncated is set; once the array is full, len becomes 0 and nothing is
        // copied.
        if (count + len > buffer.length) {
            len = buffer.length - count;
            truncated = true;
        }
        if (len <= 0) {
            return;
        }
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, count);
    }

    public boolean isTruncated() {
        return truncated;
    }
}
