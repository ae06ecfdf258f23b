/*
 * Wraps another sized source so that its content is read with each CR LF byte pair replaced by a
 * single LF. Both length and apply read the wrapped source through its apply method.
 */
package norterex;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

class CrLfNormalizingSource implements SizedSource {

    private final SizedSource source;

    static public InputStream readBytes(@NotNull InputStream stream) {
        return new PatternReplacingInputStream(stream, new byte[]{'\r', '\n'}, new byte[]{'\n'});
    }

    public CrLfNormalizingSource(final SizedSource source) {
        this.source = source;
    }

    @Override
    public long length() throws GitException {
        // The length comes from a full read of the converted stream rather than from
        // source.length(), because each replacement drops one byte.
        return (Long) source
                .apply(inputStream -> ContentStreamSource.readLong(readBytes(inputStream)));
    }

    @Override
    public Object apply(@NotNull final StreamReadCallback streamConsumer) throws GitException {
        return source.apply(inputStream -> streamConsumer.consume(readBytes(inputStream)));
    }
}
