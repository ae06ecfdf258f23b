package norterex;

/**
 * The content of a blob could not be indexed for comparison, because it is missing or too large.
 */
public class ContentUnavailableException extends Exception {
    public ContentUnavailableException(String message) {
        super(message);
    }

    /**
     * Wraps the failure that kept the content from being read.
     */
    public ContentUnavailableException(Throwable cause) {
        super(cause);
    }
}
