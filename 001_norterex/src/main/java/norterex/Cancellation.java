/*
 * Exception for cancelled work; throwIfCancelled turns a raised Flag into a thrown Cancellation,
 * so callers can check the flag at points of their choosing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when an operation is cancelled.
 */
public class Cancellation extends GitException {
	public static void throwIfCancelled(@NotNull Flag cancelled) throws Cancellation {
		if (cancelled.isRaised()) {
			throw new Cancellation();
		}
	}

	public Cancellation() {
		super("Cancelled");
	}

	public Cancellation(Throwable cause) {
		super("Cancelled", cause);
	}

	/**
	 * Lets subclasses supply their own message instead of the fixed "Cancelled".
	 */
	protected Cancellation(String message) {
		super(message);
	}
}
