/*
 * Pairs proxy settings with a shell scope so a sync can be created later on demand. initializeSync
 * asks the settings to build the sync with the stored scope.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SyncInitializer3 implements SyncInitializer2 {
	@NotNull
	private final ProxySettings source;
	@NotNull
	private final ShellScope options;

	public SyncInitializer3(@NotNull ProxySettings source, @NotNull ShellScope options) {
		if (source == null) {
			throwNullViolation(0);
		}

		if (options == null) {
			throwNullViolation(1);
		}

		super();
		this.source = source;
		this.options = options;
	}

	@Override
	@NotNull
	public ProxySync initializeSync() throws ProxySyncException {
		// A ProxySyncException from createSync passes through unchanged, while a null result
		// becomes an IllegalStateException.
		ProxySync sync = this.source.createSync(this.options);
		if (sync == null) {
			throwNullViolation(2);
		}

		return sync;
	}

	// ordinal 2 reports a null return value, the others a null argument
	private static void throwNullViolation(int ordinal) {
		String message = String.format(ordinal != 2 ? "Argument %s for @NotNull parameter must not be null" : "@NotNull method must not return null", ordinal != 2 ? switch (ordinal) {
			case 1 -> "1";
			default -> "0";
		} : "0");
		throw ordinal != 2 ? new IllegalArgumentException(message) : new IllegalStateException(message);
	}
}
