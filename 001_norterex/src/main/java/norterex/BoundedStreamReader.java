package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a stream in bounded mode. If the stream is smaller than {@code maxSize}, it returns the byte array of the stream. If the data
 * exceed {@code maxSize}, it returns {@code null}.
 */
public final class BoundedStreamReader implements StreamReadCallback {

  public BoundedStreamReader(int maxSize) {
    this.maxSize = maxSize;
  }

  /**
   * @return {@code null} if stream size exceeded {@link #maxSize}, the byte array otherwise
   */
  @Nullable
  public byte[] readBounded(@NotNull InputStream stream) throws GitException {
    // The buffer grows up to maxSize bytes before the limit check stops it.
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];

    int size = 0;

    int readBytes;
    while (true) {
      try {
        readBytes = stream.read(buffer, 0, buffer.length);
      }
      catch (IOException e) {
        throw new GitException(e);
      }

      if (readBytes == -1) {
        break;
      }
      else {
        size += readBytes;
      }

      // Exceeding the limit by even one byte gives null, while exactly maxSize bytes are returned;
      // e.g. with maxSize 4096, a 4097-byte stream yields null.
      if (size > maxSize) {
        return null;
      }

      os.write(buffer, 0, readBytes);
    }

    return os.toByteArray();
  }

  @Nullable
  @Override
  public Object consume(@NotNull InputStream stream) throws GitException {
    return readBounded(stream);
  }

  private final int maxSize;
}
