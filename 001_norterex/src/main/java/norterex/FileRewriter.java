/*
 * Rewrites a text file line by line, replacing every line terminator with a chosen one. Lines are
 * decoded by the reader factory and written through a LineWriter into a temporary file beside the
 * original, using the writer factory for encoding. The temporary file is then renamed over the
 * original.
 */
package norterex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileRewriter {
    private final LineSeparator lineTerminator;
    private final boolean terminateLastLine;

    public FileRewriter(final LineSeparator lineTerminator, final boolean terminateLastLine) {
        this.lineTerminator = lineTerminator;
        this.terminateLastLine = terminateLastLine;
    }

    public void rewrite(final Path file, final ReaderFactory readerFactory, final WriterFactory writerFactory) throws IOException {
        final Path tempFile = Files.createTempFile(file.getParent(), file.getFileName() + ".", ".$$$");
        try (final Reader reader =
                new BufferedReader(readerFactory.createReader(Files.newInputStream(file)))) {
            // The reader is created first, so a factory that records the detected charset while
            // opening the reader can reuse it when creating this writer.
            try (final Writer writer =
                         new BufferedWriter(writerFactory.createWriter(Files.newOutputStream(tempFile)))) {
                final LineWriter lineWriter = new LineWriter(writer, lineTerminator, terminateLastLine);
                lineWriter.process(reader);

                // LineWriter keeps write failures instead of throwing them; rethrowing here skips
                // the rename, so the original file stays unchanged.
                if (lineWriter.error != null) {
                    throw new IOException("Failed to write temp file.", lineWriter.error);
                }
            }
        }
        FileUtils2.renameWithRetry(tempFile, file);
    }
}
