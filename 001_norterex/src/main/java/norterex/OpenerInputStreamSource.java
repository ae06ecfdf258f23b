/*
 * Opens a new stream from the opener on every consumeWith call. Try-with-resources closes it once
 * the consumer returns or throws, so a consumer must not keep the stream.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OpenerInputStreamSource implements InputStreamSource {
  final InputStreamOpener opener;

  OpenerInputStreamSource(InputStreamOpener opener) {
    this.opener = opener;
  }

  @Override
  public @Nullable Object consumeWith(@NotNull StreamConsumer streamConsumer) throws IOException {
    try (InputStream inputStream = opener.open()) {
      return streamConsumer.consume(inputStream);
    }
  }
}
