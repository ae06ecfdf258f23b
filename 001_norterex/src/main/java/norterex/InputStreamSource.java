/*
 * Hands a stream to a StreamConsumer and returns the consumer's result. The static factories build
 * sources from openers, paths or byte arrays, and fromNullableOpener, fromPath and fromBytes map a
 * null input to a null source.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface InputStreamSource {
  Object consumeWith(@NotNull StreamConsumer streamConsumer) throws IOException;

  static @Nullable InputStreamSource fromNullableOpener(@Nullable InputStreamOpener opener) {
    if (opener == null) {
      return null;
    }
    return fromOpener(opener);
  }

  static @NotNull InputStreamSource fromOpener(@SuppressWarnings("ImplicitNullability") @NotNull InputStreamOpener opener) {
    return new OpenerInputStreamSource(opener);
  }

  static @Nullable InputStreamSource fromPath(Path path) {
    return path == null ? null : new PathInputStreamSource(path);
  }

  static @Nullable InputStreamSource fromBytes(byte[] bytes) {
    return bytes == null ? null : new ByteArrayInputStreamSource(bytes);
  }

  /**
   * Wraps the source so its content is read once with maxSize and cached for every later consumer.
   */
  static @Nullable InputStreamSource withLimit(@Nullable InputStreamSource opener, int maxSize) {
    return opener == null ? null : new CachingLimitedInputStreamSource(opener, maxSize);
  }
}
