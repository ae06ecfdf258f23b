/*
 * Forwards all writes and flushes to the wrapped stream, while close only flushes. Writers stacked
 * on top can be closed to push out their buffered data, and the underlying stream stays open for
 * whoever owns it.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public final class DelegatingOutputStream extends OutputStream {
    private final OutputStream delegate;

    public DelegatingOutputStream(@NotNull final OutputStream delegate) {
        this.delegate = delegate;
    }

    @Override
    public void write(int b) throws IOException {
        delegate.write(b);
    }

    @Override
    public void write(final byte[] b) throws IOException {
        delegate.write(b);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        delegate.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        delegate.flush();
    }

    @Override
    public void close() throws IOException {
        flush();
    }

}
