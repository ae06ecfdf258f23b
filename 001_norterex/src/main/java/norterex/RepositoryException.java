/*
 * Checked repository error built from a message, a cause or both; the cause-only constructor
 * derives its message from the cause.
 */
package norterex;

import java.net.UnknownHostException;
import java.nio.file.NoSuchFileException;

import org.jetbrains.annotations.Nullable;

public class RepositoryException extends GitException {

  public RepositoryException(Throwable cause) {
    super(messageOf(cause), cause);
  }

  public RepositoryException(String message) {
    super(message);
  }

  public RepositoryException(String message, @Nullable Throwable cause) {
    super(message, cause);
  }

  public RepositoryException(Throwable cause, String callbackErrorMessage, @Nullable String hint) {
    super(cause, callbackErrorMessage, hint);
  }

  /**
   * For a missing file the message names the path, e.g. "No such file 'x'", and for an unknown
   * host it uses the exception message as the host. Any other cause passes its own message
   * through, which may be null.
   */
  private static String messageOf(Throwable cause) {
    if (cause instanceof NoSuchFileException) {
      return "No such file '" + ((NoSuchFileException) cause).getFile() + "'";
    }
    else if (cause instanceof UnknownHostException) {
      return "Unknown host '" + cause.getMessage() + "'.";
    }
    else {
      return cause.getMessage();
    }
  }
}
