package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads choices that dialogs remember in the preferences, e.g. which button was the default the
 * last time.
 */
public final class PreferenceUtils {
	private PreferenceUtils() {
	}

	/**
	 * Note the parameter order: key, default, then the store, unlike Preferences itself.
	 */
	public static boolean getBoolean(@NotNull String key, boolean defaultValue, @NotNull Preferences preferences) {
		return preferences.getBoolean(key, defaultValue);
	}

	public static int getInt(@NotNull String key, int defaultValue, @NotNull Preferences preferences) {
		return preferences.getInt(key, defaultValue);
	}

	/**
	 * True when the option stored under the key is off; without a stored value the option counts
	 * as enabledByDefault.
	 */
	public static boolean isSuppressed(@NotNull String key, boolean enabledByDefault, @NotNull Preferences preferences) {
		// E.g. no stored value and enabledByDefault true gives false, so the option is not
		// suppressed.
		return !preferences.getBoolean(key, enabledByDefault);
	}
}
