package norterex;

/**
 * Ends the application after it has been logged, without showing an error dialog.
 */
public class SilentExitException extends RuntimeException {
	/**
	 * The message goes to the log only; no dialog shows it.
	 */
	public SilentExitException(String message) {
		super(message);
	}
}
