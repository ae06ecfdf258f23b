/*
 * Checked application exception; wrapping a Throwable reuses its message, while the message
 * constructor chains only an AppException cause, possibly null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable ex) {
        super(ex.getMessage(), ex);
    }

    public AppException(String message, @Nullable AppException cause) {
        super(message, cause);
    }
}
