/*
 * Passes reads through to the wrapped stream while totalling the bytes returned by read and skip,
 * readable through getCount.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends FilterInputStream {
    private long count;

    public CountingInputStream(InputStream input) {
        super(input);
    }

    @Override
    public int read() throws IOException {
        final int c = super.read();

        // The -1 end marker is not a byte, so it is not counted.
        if (c!=-1) {
            this.count++;
        }

        return c;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        final int nRead = super.read(bytes, offset, length);
        if(nRead!=-1) {
            this.count += nRead;
        }

        return nRead;
    }

    @Override
    public long skip(long count) throws IOException {
        final long n = super.skip(count);
        // skip reports the number of bytes actually skipped, which may be 0.
        this.count += n;

        return n;
    }

    public long getCount() {
        return this.count;
    }
}
