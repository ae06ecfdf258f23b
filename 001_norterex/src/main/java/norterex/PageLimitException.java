package norterex;

import java.io.IOException;

/**
 * Exception used to signal that a page limit was reached.
 *
 */
public class PageLimitException extends IOException {

    /**
     * Constructor.
     */
    public PageLimitException() {
        // Fixed message; no cause or count is carried.
        super("Page limit reached");
    }

}
