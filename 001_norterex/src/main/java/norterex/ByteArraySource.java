/*
 * Serves an in-memory byte array as a sized source whose length is the array length.
 */
package norterex;

import java.io.ByteArrayInputStream;

import org.jetbrains.annotations.NotNull;

class ByteArraySource implements SizedSource {
    final byte[] bytes;

    ByteArraySource(final byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public Object apply(@NotNull final StreamReadCallback streamConsumer) throws GitException {
        // Each call wraps the same array in a new stream, so apply can be repeated.
        return streamConsumer.consume(new ByteArrayInputStream(bytes));
    }
}
