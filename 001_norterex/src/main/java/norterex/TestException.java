/*
 * Checked exception with the fixed message "test-message" and a cause given by the caller.
 */
package norterex;

class TestException extends Exception {
	TestException(Throwable cause) {
		super("test-message", cause);
	}
}
