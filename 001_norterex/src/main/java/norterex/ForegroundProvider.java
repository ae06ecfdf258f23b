package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the text color of a table row, or null for the table's default color.
 */
public interface ForegroundProvider {
	/**
	 * The row is whatever element object the table holds.
	 */
	@Nullable
	ColorValue getForeground(Object row);
}
