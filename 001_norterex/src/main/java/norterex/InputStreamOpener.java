/*
 * Produces a non-null input stream on demand; opening may throw IOException.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public interface InputStreamOpener {
  @NotNull InputStream open() throws IOException;
}
