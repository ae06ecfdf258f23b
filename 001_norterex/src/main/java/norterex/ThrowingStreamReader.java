package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a stream and may fail with an I/O error; {@link #adapt} turns it into a
 * {@link StreamReadCallback}, which reports such an error as a {@link GitException}.
 */
public interface ThrowingStreamReader {

  Object read(@NotNull InputStream stream) throws IOException;

  @NotNull
  static StreamReadCallback adapt(@NotNull ThrowingStreamReader reader) {
    return stream -> {
      try {
        return reader.read(stream);
      } catch (IOException e) {
        throw new GitException(e);
      }
    };
  }
}
