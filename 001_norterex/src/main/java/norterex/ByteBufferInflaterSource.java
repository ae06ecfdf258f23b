/*
 * Lets an Inflater write decompressed output straight into the ByteBuffer set by setBuffer. Each
 * write advances the buffer's position, and available reports the space left before its limit.
 */
package norterex;

import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ByteBufferInflaterSource implements InflaterSource {

  private ByteBuffer buffer;

  @Override
  public int inflate(Inflater inflater) throws DataFormatException {
    return inflater.inflate(buffer);
  }

  @Override
  public int available() {
    return buffer.remaining();
  }

  public void setBuffer(ByteBuffer buffer) {
    this.buffer = buffer;
  }

}
