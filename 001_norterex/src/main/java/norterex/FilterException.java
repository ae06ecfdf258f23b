/*
 * Git exception type for filter failures; the constructors pass a message with an optional cause
 * or detail string to GitException.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class FilterException extends GitException {

	public FilterException(String message) {
		super(message);
	}

	public FilterException(String message, @Nullable Throwable cause) {
		super(message, cause);
	}

	private FilterException(String message, @Nullable String details) {
		super(message, details);
	}

}
