/*
 * Serves a held byte array as a stream, sharing the caller's array. Each consumeWith call wraps it
 * in a new ByteArrayInputStream, so every consumer starts reading at byte zero.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class ByteArrayInputStreamSource implements InputStreamSource {
  final byte[] bytes;

  ByteArrayInputStreamSource(byte[] bytes) {
    this.bytes = bytes;
  }

  @Override
  public Object consumeWith(@NotNull StreamConsumer streamConsumer) throws IOException {
    return streamConsumer.consume(new ByteArrayInputStream(bytes));
  }
}
