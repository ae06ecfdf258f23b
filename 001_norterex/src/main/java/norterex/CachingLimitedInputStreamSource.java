/*
 * Reads an underlying source once through a LimitedInputStream built with maxSize and keeps the
 * bytes. Each consumer then gets a new ByteArrayInputStream over those cached bytes.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class CachingLimitedInputStreamSource implements InputStreamSource {
  final InputStreamSource opener;
  final int maxSize;
  private byte[] cachedBytes;

  CachingLimitedInputStreamSource(InputStreamSource opener, int maxSize) {
    this.opener = opener;
    this.maxSize = maxSize;
  }

  @Override
  public Object consumeWith(@NotNull StreamConsumer streamConsumer) throws IOException {
    // Only the first call touches the opener; every later call reuses cachedBytes without
    // reopening the source.
    if (cachedBytes == null) {
      cachedBytes = (byte[])opener.consumeWith(inputStream -> new LimitedInputStream(inputStream, maxSize).readAllBytes());
    }
    return streamConsumer.consume(new ByteArrayInputStream(cachedBytes));
  }
}
