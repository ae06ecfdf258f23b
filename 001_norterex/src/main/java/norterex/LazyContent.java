/*
 * Wraps a ContentLoader so the bytes are read at most once, through a BoundedStreamReader with the
 * given limit, and then kept. getSize and getBytes trigger that load; read skips it and calls the
 * loader again every time.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

class LazyContent implements BlobContent {
    private final ContentLoader loader;
    private final int limit;

    private boolean loaded;
    private byte[] data;

    protected LazyContent(final ContentLoader _loader, final int _limit) {
        this.loader = _loader;
        this.limit = _limit;
    }

    @Override
    public long getSize() throws GitException {
        ensureLoaded();
        // Null data after loading means the bounded read returned nothing, so the size is counted
        // by streaming the content a second time; a null count yields 0.
        if (data != null) {
            return data.length;
        } else {
            final var size = (Long) loader.read(_stream -> {
                try {
                    return Long.valueOf(FileUtils2.countBytes(_stream));
                } catch (IOException ex) {
                    throw new GitException(ex);
                }
            });
            return size != null ? size.longValue() : 0;
        }
    }

    @Override
    @Nullable
    public byte[] getBytes() throws GitException {
        ensureLoaded();
        return data;
    }

    @Override
    @Nullable
    public Object read(final StreamReadCallback _consumer) throws GitException {
        return loader.read(_consumer);
    }

    private void ensureLoaded() throws GitException {
        if (loaded) {
            return;
        }
        data = (byte[]) loader.read(new BoundedStreamReader(limit));
        // loaded is set even when data is null, so a null result is kept and not retried; if the
        // read throws, loaded stays false and the next call tries again.
        loaded = true;
    }
}
