package bootloader;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public class Checks {
	/**
	 * The contract lets analysers treat the condition as true after the call.
	 */
	@Contract("false -> fail")
	public static void check(boolean condition) {
		if (!condition) {
			throw new IllegalStateException("Check failed.");
		}
	}

	/**
	 * This throws a NullPointerException without a message, unlike check.
	 */
	@Contract("null -> fail")
	public static <T> T notNull(@Nullable T value) {
		if (value == null) {
			throw new NullPointerException();
		}
		return value;
	}
}
