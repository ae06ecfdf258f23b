package norterex;

import java.io.IOException;

/**
 * Internal exception used to implement retries
 */
class RetryException extends IOException {

    /**
     * Fixed message; only subclasses and this package can create it.
     */
    protected RetryException() {
        super("retry");
    }
}
