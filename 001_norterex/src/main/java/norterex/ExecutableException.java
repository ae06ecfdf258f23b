/*
 * GitException for executable problems, created only through its three factories.
 * preferencesRelated is true for the two configuration messages and false for wrapped causes, so
 * callers can tell a settings problem from a runtime failure.
 */
package norterex;

public final class ExecutableException extends GitException {
	public static ExecutableException notConfigured(String pref) {
		return new ExecutableException("The '" + pref + "' executable has not been configured in the Preferences.", true);
	}

	public static ExecutableException notFound(String pref) {
		return new ExecutableException("The '" + pref + "' executable configured in the Preferences does not exist.", true);
	}

	public static ExecutableException wrap(Throwable cause) {
		return new ExecutableException(cause);
	}

	private final boolean preferencesRelated;

	private ExecutableException(String message, boolean preferenceIssue) {
		super(message);
		preferencesRelated = preferenceIssue;
	}

	private ExecutableException(Throwable cause) {
		// Reuses the cause's message, which may be null.
		super(cause.getMessage(), cause);
		preferencesRelated = false;
	}

	public boolean getPreferencesRelated() {
		return preferencesRelated;
	}
}
