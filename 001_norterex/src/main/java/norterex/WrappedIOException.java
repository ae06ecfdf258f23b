/*
 * IOException subtype that carries either a plain message or another throwable as its cause.
 */
package norterex;

import java.io.IOException;

public class WrappedIOException extends IOException {

    public WrappedIOException(String msg) {
        super(msg);
    }

    public WrappedIOException(Throwable cause) {
        super(cause);
    }
}
