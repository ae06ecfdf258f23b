/*
 * Turns a possibly non-blocking channel into a blocking InputStream that reads one byte at a time
 * through a one-byte buffer.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

class ChannelInputStream extends InputStream {
  final ReadableByteChannel channel;

  ChannelInputStream(final ReadableByteChannel channel) {
    this.channel = channel;
  }

  @Override
  public int read() throws IOException {
    // A zero count means no data has arrived yet, so it sleeps 50 ms and tries again. A negative
    // count means end of stream and is returned as is.
    while (true) {
      final int n = channel.read(buffer);
      if (n < 0) {
        return n;
      }
      if (n == 0) {
        ThreadUtils.sleepSeconds(0.05);
      } else {
        break;
      }
    }
    buffer.flip();
    Assertions.assertTrue(buffer.hasRemaining());
    // Masking maps byte -1 to 255, which keeps -1 free to mean end of stream.
    final int res = buffer.get() & 0xff;
    buffer.clear();
    return res;
  }

  private final ByteBuffer buffer = ByteBuffer.allocate(1);
}
