/*
 * Represents a blob whose content is held either as an in-memory byte array or behind a
 * StreamSource, and exactly one of the two is present. Each read runs the loader action first. It
 * then passes a stream over whichever content source exists to the caller's callback and returns
 * the callback's result.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlobObject extends GitObject {

    private final long size;

    @NotNull
    private final VoidAction loader;

    @Nullable
    private final byte[] data;

    @Nullable
    private StreamSource streamSource;

    public BlobObject(@NotNull Sha1Digest id, long size, @Nullable byte[] data, @Nullable StreamSource streamSource, @NotNull VoidAction loader) {
        super(id, ObjectType.blob);
        // XOR is true only when exactly one source is null, so passing both sources or neither
        // fails here.
        Assertions.assertTrue(data == null ^ streamSource == null);
        this.size = size;
        this.data = data;
        this.streamSource = streamSource;
        this.loader = loader;
    }

    public long getSize() {
        return this.size;
    }

    @Nullable
    public byte[] getData() {
        return this.data;
    }

    /**
     * Runs the loader before each read, then hands the consumer a fresh stream; IO failures are
     * rethrown as RepositoryException.
     */
    public Object read(StreamReadCallback consumer) throws GitException {
        // Runs on every read, not just the first, and before either content branch is chosen.
        this.loader.run();
        if (this.data != null) {
            try {
                // try-with-resources closes the stream as soon as consume returns, so the consumer
                // must finish reading inside the callback.
                try (InputStream stream = new ByteArrayInputStream(this.data)) {
                    return consumer.consume(stream);
                }
            } catch (IOException e) {
                throw new RepositoryException(e);
            }
        } else {
            try {
                try (InputStream stream = Assertions.requireNotNull(this.streamSource).openStream()) {
                    // Only stream-backed content is wrapped by FileUtils2.buffered; a fresh stream
                    // is opened for each read.
                    return consumer.consume(FileUtils2.buffered(stream));
                }
            } catch (IOException e) {
                throw new RepositoryException(e);
            }
        }
    }
}
