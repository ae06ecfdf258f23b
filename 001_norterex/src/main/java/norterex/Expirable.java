/*
 * Describes an item by build number, file name, enabled flag and description, and offers a check
 * on how old a date is.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface Expirable {
	int getBuildNumber();

	@NotNull
	String getFileName();

	boolean isEnabled();

	@NotNull
	String getDescription();

	static boolean isOlderThan(@NotNull Date date, int days) {
		if (date == null) {
			reportNullViolation(0);
		}

		Date now = new Date();
		// The day count is turned into milliseconds in long arithmetic, so 7 days gives 604800000
		// ms before now. A date exactly at the limit is not older.
		Date limit = new Date(now.getTime() - days * 1000L * 60 * 60 * 24);
		return date.before(limit);
	}

	private static void reportNullViolation(int index) {
		String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(msg);
	}
}
