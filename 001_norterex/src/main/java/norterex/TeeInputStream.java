package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Input stream that copies every byte read from the source to a second output stream, for example
 * a cache file or a log. Closing it closes both streams.
 */
public class TeeInputStream extends FilterInputStream {
    @NotNull
    private final OutputStream branch;

    public TeeInputStream(@NotNull InputStream in, @NotNull OutputStream branch) {
        super(in);
        this.branch = branch;
    }

    @Override
    public int read() throws IOException {
        // End of stream (-1) is not written to the branch.
        int b = in.read();
        if (b >= 0) {
            branch.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Only the bytes actually read reach the branch, from the same offset; a count of 0 or -1
        // writes nothing.
        int count = in.read(buffer, offset, length);
        if (count > 0) {
            branch.write(buffer, offset, count);
        }
        return count;
    }

    /**
     * Skipped bytes are read, so they reach the branch as well.
     */
    @Override
    public long skip(long n) throws IOException {
        // The buffer is capped at 8192 bytes; skipping 100000 bytes takes 13 reads. An n of 0
        // skips nothing.
        byte[] buffer = new byte[(int)Math.min(n, 8192)];
        long skipped = 0;
        while (skipped < n) {
            int count = read(buffer, 0, (int)Math.min(buffer.length, n - skipped));
            // Stops at end of stream, so fewer than n bytes may be reported.
            if (count < 0) {
                break;
            }
            skipped += count;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        // No mark: a reset would read bytes again and copy them to the branch twice.
        return false;
    }

    @Override
    public void close() throws IOException {
        // The branch is closed even if closing the source throws.
        try {
            in.close();
        } finally {
            branch.close();
        }
    }
}
