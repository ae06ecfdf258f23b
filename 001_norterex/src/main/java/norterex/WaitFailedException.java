/*
 * Checked exception carrying the message shown when a jump wait fails.
 */
package norterex;

final class WaitFailedException extends Exception {
	WaitFailedException(String message) {
		super(message);
	}
}
