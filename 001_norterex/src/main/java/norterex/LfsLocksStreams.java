/*
 * Supplies the process streams for git lfs locks: stdout goes to the caller's stream, and stderr
 * goes into a buffer that listLocks turns into its failure message.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class LfsLocksStreams implements ProcessStreamsSource {
    final OutputStream output;
    final ByteArrayOutputStream errorBuffer;

    LfsLocksStreams(LfsCommand owner, OutputStream output, ByteArrayOutputStream errorBuffer) {
        this.output = output;
        this.errorBuffer = errorBuffer;
    }

    @Override
    public OutputStream getStdout() {
        return this.output;
    }

    @Override
    public OutputStream getStderr() {
        return this.errorBuffer;
    }

    @Override
    public InputStream getStdin() {
        // A new empty stream on each call gives the process an immediate end of input.
        return new ByteArrayInputStream(new byte[0]);
    }
}
