package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Variant of {@link StreamConsumer} that may throw exceptions to be caught higher-up.
 */
public interface ExceptionStreamConsumer {

  /**
   * Implementations may throw either exception type without wrapping it.
   */
  Object consume(@NotNull InputStream stream) throws IOException, GitException;
}
