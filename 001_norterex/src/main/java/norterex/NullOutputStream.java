/*
 * Output stream that discards everything written; the private constructor makes the shared NULL
 * the only instance.
 */
package norterex;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    public static final OutputStream NULL = new NullOutputStream();

    private NullOutputStream() {
    }

    @Override
    public void write(int i) {
    }

    @Override
    public void write(byte[] bytes) {
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
    }
}
