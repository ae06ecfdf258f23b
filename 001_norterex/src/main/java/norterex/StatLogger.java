/*
 * Receives debug status lines; NO_OP discards every line.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface StatLogger
{
	public static final StatLogger NO_OP = line -> {};

	void logStat(@NotNull final String str);
}
