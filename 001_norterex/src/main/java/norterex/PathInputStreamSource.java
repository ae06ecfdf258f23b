/*
 * Opens the file with Files.newInputStream for each consumer and closes it afterwards, even when
 * the consumer throws. toString shows the absolute path, with a relative path resolved against the
 * working directory.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class PathInputStreamSource implements InputStreamSource {
  final Path path;

  PathInputStreamSource(Path path) {
    this.path = path;
  }

  @Override
  public Object consumeWith(@NotNull StreamConsumer streamConsumer) throws IOException {
    try (InputStream inputStream = Files.newInputStream(path)) {
      return streamConsumer.consume(inputStream);
    }
  }

  @Override
  public String toString() {
    return PathUtils.getAbsolutePath(path);
  }
}
