/*
 * Supplies input from a file: each call opens a new stream on the stored path, passes it to the
 * consumer, returns the consumer's result and closes the stream.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class FileStreamSource implements InputStreamSource {
  final Path path;

  FileStreamSource(Path path) {
    this.path = path;
  }

  @Override
  public Object consumeWith(@NotNull StreamConsumer r) throws IOException {
    InputStream in = Files.newInputStream(this.path);
    // Closing by hand works like try-with-resources. If the consumer throws, a close failure is
    // attached as suppressed and the original exception is rethrown; after success, a close
    // failure is itself thrown.
    Throwable primaryFailure = null;

    Object result;
    try {
      result = r.consume(in);
    } catch (Throwable failure) {
      primaryFailure = failure;
      throw failure;
    } finally {
      if (in != null) {
        if (primaryFailure != null) {
          try {
            in.close();
          } catch (Throwable closeFailure) {
            primaryFailure.addSuppressed(closeFailure);
          }
        } else {
          in.close();
        }
      }

    }

    return result;
  }
}
