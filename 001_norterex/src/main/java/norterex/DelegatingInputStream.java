/*
 * Passes every read, skip, mark, reset and availability call straight to the wrapped stream, but
 * turns close into a no-op. A reader or buffer stacked on top can then be closed without closing
 * the underlying stream.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public final class DelegatingInputStream extends InputStream {
    private final InputStream delegate;

    public DelegatingInputStream(@NotNull final InputStream delegate) {
        this.delegate = delegate;
    }

    @Override
    public int read() throws IOException {
        return delegate.read();
    }

    @Override
    public int read(final byte[] b) throws IOException {
        return delegate.read(b);
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        return delegate.read(b, off, len);
    }

    @Override
    public long skip(final long n) throws IOException {
        return delegate.skip(n);
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    public synchronized void mark(final int readlimit) {
        delegate.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        delegate.reset();
    }

    @Override
    public boolean markSupported() {
        return delegate.markSupported();
    }

    /**
     * Leaves the delegate open; the code that created the delegate has to close it itself.
     */
    @Override
    public void close() {
        // ignore
    }
}
