package norterex;

/**
 * Thrown by the assertion helpers when a state that should be impossible is reached.
 */
public class UnexpectedStateException extends RuntimeException {
    public UnexpectedStateException() {
    }

    public UnexpectedStateException(String str) {
        super(str);
    }

    public UnexpectedStateException(Throwable th) {
        super(th);
    }

    public UnexpectedStateException(String str, Throwable th) {
        super(str, th);
    }
}
