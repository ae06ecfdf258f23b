package norterex;

/**
 * Marks a user cancellation so that error handlers can tell it apart from real failures.
 */
class CancelException extends GitException {
    public CancelException() {
        super("Cancelled");
    }

    public CancelException(Throwable cause) {
        super("Cancelled", cause);
    }
}
