/*
 * Unchecked exception thrown by ThrowingActionItem that carries only a message.
 */
package norterex;

public class TestFailureException extends RuntimeException {
    TestFailureException(final String msg) {
        super(msg);
    }
}
