package norterex;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Allows to implement callbacks reading {@link InputStream} data.
 * <br>You need to implement the callback as interface or lambda function.
 */
public interface StreamReadCallback {

  /**
   * The stream is provided by the caller, and the result is returned to it unchanged.
   */
  Object consume(@NotNull InputStream stream) throws GitException;
}
