/*
 * Copies an input stream to an output stream in 64 KiB chunks, flushing after each, until end of
 * input or until finish is called from another thread. The cancelled and copying flags, guarded by
 * the object's lock, let finish stop further writes and wait out the one in progress.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public class OutputStreamCopier implements CopyHandler {
    private final OutputStream out;

    private boolean cancelled;

    private boolean copying;

    public OutputStreamCopier(@NotNull OutputStream out) {
        this.out = out;
    }

    @Override
    public void copy(InputStream in) throws IOException {
        final byte[] buffer = new byte[65536];
        int length = in.read(buffer, 0, buffer.length);

        while (length != -1) {
            synchronized (this) {
                if (this.cancelled) {
                    return;
                }

                // Set before writing so finish waits for this chunk; a read blocked on the input
                // is not waited for.
                this.copying = true;
            }
            try {
                this.out.write(buffer, 0, length);
                this.out.flush();
            } finally {
                synchronized (this) {
                    this.copying = false;
                }
            }

            length = in.read(buffer, 0, buffer.length);
        }
    }

    @Override
    public void finish() {
        synchronized (this) {
            this.cancelled = true;
        }

        // Wait for any write() operation in progress.
        for (; ; ) {
            synchronized (this) {
                if (!this.copying) {
                    break;
                }
            }

            ThreadUtils.sleepSeconds(0.1);
        }
    }
}
