package norterex;

import java.io.IOException;

/**
 * Thrown when a stream delivers more bytes than its limit allows.
 */
public class LimitExceededException extends IOException {

    public LimitExceededException(long limit) {
        // The message gives the limit, not the number of bytes actually read.
        super("Limit of " + limit + " bytes exceeded");
    }
}
