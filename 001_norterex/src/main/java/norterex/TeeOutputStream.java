package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Output stream that writes every byte to the main stream and to a second stream, for example a
 * log. Flushing and closing it flush and close both streams.
 */
public class TeeOutputStream extends OutputStream {
    @NotNull
    private final OutputStream out;
    @NotNull
    private final OutputStream branch;

    public TeeOutputStream(@NotNull OutputStream out, @NotNull OutputStream branch) {
        this.out = out;
        this.branch = branch;
    }

    @Override
    public void write(int b) throws IOException {
        // The main stream is written first; if it throws, the branch does not get the bytes.
        out.write(b);
        branch.write(b);
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        branch.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
        branch.flush();
    }

    @Override
    public void close() throws IOException {
        // The branch is closed even when closing the main stream fails; an exception from the
        // branch's close then takes the place of the first one.
        try {
            out.close();
        } finally {
            branch.close();
        }
    }
}
