package norterex;

/** Thrown by {@link Config} on configuration errors. */
public class GitConfigException extends GitException {

	public GitConfigException(Throwable cause) {
		super(cause);
	}

	public GitConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public GitConfigException(String message) {
		super(message);
	}

	/**
	 * Note the argument order of the superclass constructor differs from this one.
	 */
	protected GitConfigException(String message, String messageKey, Throwable cause) {
		super(cause, message, messageKey);
	}

}
