/*
 * Something that can write lines with a given separator and expose its separator source.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface SaveTarget {
	void save(@NotNull TextLines lines, @NotNull LineSeparator lineSeparator) throws IOException;
	LineSeparatorSupplier getContent();
}
