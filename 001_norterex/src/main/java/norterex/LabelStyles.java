package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Initial texts of status labels.
 */
final class LabelStyles {
	/**
	 * Only static members; the private constructor blocks instances.
	 */
	private LabelStyles() {
	}

	/**
	 * A status label starts empty until the first status is posted.
	 */
	@NotNull
	static String getDefault() {
		return "";
	}
}
