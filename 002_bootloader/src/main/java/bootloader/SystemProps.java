package bootloader;

import org.jetbrains.annotations.NotNull;

public class SystemProps {
	/**
	 * The system property as boolean; the default when it is not set.
	 */
	public static boolean getBoolean(@NotNull String key, boolean defaultValue) {
		String value = System.getProperty(key);
		// Anything but "true" in any case gives false, e.g. "yes" or "1".
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}
}
