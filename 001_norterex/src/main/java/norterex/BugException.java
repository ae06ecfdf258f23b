package norterex;

/**
 * Thrown by the assertion helpers when a state that should be impossible is reached.
 */
public class BugException extends RuntimeException {
    /**
     * Without a message, only the stack trace tells where the state was reached.
     */
    public BugException() {
    }

    public BugException(String str) {
        super(str);
    }

    public BugException(Throwable th) {
        super(th);
    }

    public BugException(String str, Throwable th) {
        super(str, th);
    }
}
