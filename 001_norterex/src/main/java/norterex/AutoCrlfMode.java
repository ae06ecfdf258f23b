/*
 * Maps the core.autocrlf value to a mode: a value Config.parseBoolean accepts gives TRUE or FALSE,
 * "input" in any letter case gives INPUT, and anything else gives FALSE.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum AutoCrlfMode {
	FALSE,
	TRUE,
	INPUT;

	public static @NotNull AutoCrlfMode fromConfig(@NotNull Config config) {
		final String autocrlfMode = config.getValue("core", null, "autocrlf");
		final Boolean autocrlfFlag = Config.parseBoolean(autocrlfMode);
		if (autocrlfFlag != null) {
			return autocrlfFlag ? TRUE : FALSE;
		}
		if ("input".equalsIgnoreCase(autocrlfMode)) {
			return INPUT;
		}
		return FALSE;
	}
}
