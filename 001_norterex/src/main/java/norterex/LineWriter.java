/*
 * Writes each line's text followed by the configured terminator in place of the one it had in the
 * input. The first write failure is stored in error rather than thrown.
 */
package norterex;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.Nullable;

class LineWriter extends TextLineProcessor {
    private final Writer writer;
    private final LineSeparator lineTerminator;
    private final boolean terminateLastLine;
    IOException error;

    public LineWriter(final Writer writer, final LineSeparator lineTerminator, final boolean terminateLastLine) {
        this.writer = writer;
        this.lineTerminator = lineTerminator;
        this.terminateLastLine = terminateLastLine;
    }

    @Override
    protected void onLine(final StringBuilder lineBuffer, @Nullable final String terminator) {
        // After a failure all remaining lines are skipped, so error holds the first exception.
        if (error != null) {
            return;
        }

        try {
            writer.write(lineBuffer.toString());

            // Example: with terminateLastLine set, the text a LF b gets a terminator after b,
            // while the text a LF ends after a, because its final segment is empty.
            if (terminator != null) {
                writeTerminator();
            } else if (terminateLastLine && lineBuffer.length() > 0) {
                // write terminator for last line, but only if non-empty
                writeTerminator();
            }
        } catch (final IOException e) {
            error = e;
        }
    }

    private void writeTerminator() throws IOException {
        lineTerminator.write(writer);
    }
}
