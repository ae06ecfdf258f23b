/*
 * Creates writers that reuse the charset recorded by the most recent createReader call of the
 * inherited reader factory, so text read and then written through one object keeps its encoding.
 * When that read found a byte order mark, the same mark is written to the output ahead of any
 * text.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import org.jetbrains.annotations.NotNull;

public class CharsetWriterFactory extends TextReaderFactory implements WriterFactory {
    private final WriterFactory fallbackWriterFactory;
    private final CodingErrorAction errorAction;

    public CharsetWriterFactory(@NotNull final ReaderFactory readerFactory, @NotNull final WriterFactory fallbackWriterFactory, final CodingErrorAction errorAction) {
        super(readerFactory);
        this.fallbackWriterFactory = fallbackWriterFactory;
        this.errorAction = errorAction;
    }

    @NotNull
    @Override
    public final Writer createWriter(@NotNull final OutputStream out) throws IOException {
        final Charset charset = getCharset();
        if (charset != null) {
            try {
                final Writer writer = FileUtils2.newWriter(charset, errorAction, out);
                if (hasDetectedBom()) {
                    FileUtils2.writeBom(charset, out);
                }
                return writer;
            } catch (final UnsupportedEncodingException e) {
                // should not happen
            }
        }

        // Reached when no charset was recorded, which includes input decoded by the delegate
        // reader factory, or when the charset writer cannot be built.
        return fallbackWriterFactory.createWriter(out);
    }

}
