/*
 * IOException that keeps the HTTP status code read after a failed request, taking message and
 * cause from the wrapped exception.
 */
package norterex;

import java.io.IOException;

public final class HttpStatusException extends IOException {

    private final int statusCode;

    HttpStatusException(IOException exception, int statusCode) {
        super(exception.getMessage(), exception);
        this.statusCode = statusCode;
    }

    protected int getStatusCode() {
        return this.statusCode;
    }
}
