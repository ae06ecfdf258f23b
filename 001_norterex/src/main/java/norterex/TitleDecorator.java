package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the name of the running instance to a window title, so windows of several instances can be
 * told apart.
 */
final class TitleDecorator {
	/**
	 * Appends " [name]"; a null or empty name leaves the title as it is.
	 */
	static void append(@Nullable String instanceName, @NotNull StringBuilder title) {
		if (instanceName == null || instanceName.isEmpty()) {
			return;
		}
		// Example: the title "Log" with the name "dev" becomes "Log [dev]".
		title.append(" [");
		title.append(instanceName);
		title.append("]");
	}

	private TitleDecorator() {
	}
}
