package norterex;

/** Thrown by {@link Config} on configuration errors. */
public class ConfigException2 extends GitException {

	public ConfigException2(Throwable cause) {
		super(cause);
	}

	public ConfigException2(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigException2(String message) {
		super(message);
	}

	/**
	 * Note the argument order of the superclass constructor differs from this one.
	 */
	protected ConfigException2(String message, String messageKey, Throwable cause) {
		super(cause, message, messageKey);
	}

}
