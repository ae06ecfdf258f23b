package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;

/**
 * Copies a filter command's stdout into the pipe that the reading thread drains. Once the reader
 * has closed the pipe, the rest of the output is dropped.
 */
final class OutputPipeConsumer implements CopyHandler {
    private final FilterPipe owner;
    private final PipedOutputStream output;

    OutputPipeConsumer(FilterPipe owner, PipedOutputStream output) {
        this.owner = owner;
        this.output = output;
    }

    @Override
    public void copy(InputStream input) throws IOException {
        // Copies in 8 KiB chunks.
        final byte[] buffer = new byte[8192];
        int length = input.read(buffer);
        while (length != -1) {
            // Checked before each write, so nothing is written once the reader has closed the
            // pipe.
            if (owner.inputClosed) {
                return;
            }
            try {
                output.write(buffer, 0, length);
            } catch (IOException e) {
                // A write fails once the reader has closed its end.
                if (owner.inputClosed) {
                    return;
                }
                // Any other write failure is passed on to the caller.
                throw e;
            }
            length = input.read(buffer);
        }
    }

    /**
     * Closes the pipe, so the reader sees the end of the output.
     */
    @Override
    public void finish() {
        // Errors on close are ignored; without the close, the reader never sees the end of the
        // stream.
        FileUtils2.closeQuietly(output);
    }
}
