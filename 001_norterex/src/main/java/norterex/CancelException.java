package norterex;

import java.io.IOException;

/**
 * Marks a user cancellation so that error handlers can tell it apart from real I/O failures.
 */
class CancelException extends IOException {
    public CancelException() {
    }
}
