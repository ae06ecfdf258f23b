/*
 * An IOException with the fixed message "Cancelled". throwIfRaised throws it only for a non-null
 * Flag that reports raised.
 */
package norterex;

import java.io.IOException;

public class CancelledIOException extends IOException {
	public static void throwIfRaised(Flag flag) throws CancelledIOException {
		if (flag != null && flag.isRaised()) {
			throw new CancelledIOException();
		}
	}

	public CancelledIOException() {
		super("Cancelled");
	}

	public CancelledIOException(Throwable cause) {
		super("Cancelled", cause);
	}
}
