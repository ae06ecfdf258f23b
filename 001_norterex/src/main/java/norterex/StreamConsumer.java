/*
 * Reads a given input stream and returns an untyped result, possibly throwing IOException.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public interface StreamConsumer {
  Object consume(@NotNull InputStream stream) throws IOException;
}
