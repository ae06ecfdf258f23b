package norterex;

/**
 * Process-wide switches for the checks of thread use: whether they run, and whether a violation
 * fails instead of being logged.
 */
final class ConcurrencyConfig {
	/**
	 * Volatile, so a switch set on one thread is seen by checks on other threads without locking.
	 */
	private static volatile boolean enabled;
	private static volatile boolean strict;

	private ConcurrencyConfig() {
	}

	static void setEnabled(boolean enabled) {
		ConcurrencyConfig.enabled = enabled;
	}

	static void setStrict(boolean strict) {
		ConcurrencyConfig.strict = strict;
	}
}
