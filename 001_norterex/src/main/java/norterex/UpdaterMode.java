package norterex;

import org.jetbrains.annotations.NotNull;

/**Members of this class should usually be called to decide if specific code
 * paths are being used by the application or the updater.
 * 
 */
public class UpdaterMode {
	private static boolean overrideEnabled;

	/** Adjusts the current updater mode; may only be called while the override is not enabled yet.
	 * 
	 * @param enable {@code true} to enable the updater mode override value, {@code false} otherwise.
	 */
	public static void setOverrideEnabled(boolean enable) {
		// Once enabled, any further call fails the assertion, so the override can be turned on at
		// most once.
		Assertions.assertTrue(!overrideEnabled);

		overrideEnabled = enable;
	}

	/** Selects a mode-dependent value.
	 *
	 * @param defaultValue the default, non-updater value to use; must not be {@code null}
	 * @param updaterValue the value to use if the updater mode is active; must not be {@code null}
	 * @return the updater or non-updater value, depending on {@link #setOverrideEnabled(boolean)}
	 */
	@NotNull
	public static String select(@NotNull String defaultValue, @NotNull String updaterValue) {
		return overrideEnabled ? updaterValue : defaultValue;
	}
}
