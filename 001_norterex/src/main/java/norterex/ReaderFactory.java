/*
 * Builds a character Reader over a given byte InputStream; creation can fail with IOException.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

public interface ReaderFactory {
	@NotNull
	Reader createReader(@NotNull InputStream in) throws IOException;
}
