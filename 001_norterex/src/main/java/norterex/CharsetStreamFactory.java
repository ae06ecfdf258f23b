/*
 * Builds reader and writer factories for one charset and hands them to CharsetWriterFactory, also
 * keeping an optional line separator for writers.
 */
package norterex;

import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CharsetStreamFactory extends CharsetWriterFactory implements ReaderWriterFactory {
    private final LineSeparator lineSeparatorWriter;

    public CharsetStreamFactory(@NotNull Charset charset, @Nullable LineSeparator lineSeparatorWriter,
                                CodingErrorAction errorAction) {
        // In these lambdas errorAction reaches only the writer; the reader is a plain
        // InputStreamReader, whose decoder replaces malformed input.
        this(stream -> new InputStreamReader(stream, charset),
             stream -> FileUtils2.newWriter(charset, errorAction, stream), lineSeparatorWriter, errorAction);
    }

    private CharsetStreamFactory(@NotNull ReaderFactory documentInput, @NotNull WriterFactory writerFactory, @Nullable LineSeparator lineSeparatorWriter,
                                CodingErrorAction errorAction) {
        super(documentInput, writerFactory, errorAction);
        
        this.lineSeparatorWriter = lineSeparatorWriter;
    }
    
    @Override
    public LineSeparator supplyLineSeparatorWriter() {
        // May be null when no separator was given to the constructor.
        return this.lineSeparatorWriter;
    }
}
