package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the contents of a byte array in form of a input stream. The stream can be opened multiple times,
 * and all streams will share the same array. As said array is not copied, the stream source will reflect
 * later changes to the array.
 */
public final class ByteArrayStreamSource implements InputStreamOpener {
    private final byte[] data;
    private final int offset;

    public ByteArrayStreamSource(@NotNull byte[] data) {
        this(data, 0);
    }

    public ByteArrayStreamSource(@NotNull byte[] data, int offset) {
        // Rejects offsets past the end; offset == data.length is allowed and yields an empty
        // stream on every open().
        Assertions.check(offset >= 0);
        Assertions.check(offset <= data.length);

        this.data = data;
        this.offset = offset;
    }

    @Override
    @NotNull
    public InputStream open() {
        // Each call creates a fresh stream positioned at the offset, so earlier opened streams are
        // never advanced by later ones.
        return new ByteArrayInputStream(this.data, this.offset, this.data.length - this.offset);
    }
}
