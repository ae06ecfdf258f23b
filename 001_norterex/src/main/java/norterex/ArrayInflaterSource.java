/*
 * Holds a byte-array window that an Inflater writes decompressed output into. Each inflate call
 * moves the window's start forward and shrinks its free length by the number of bytes produced.
 */
package norterex;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ArrayInflaterSource implements InflaterSource {

  private byte[] buffer;
  private int offset;
  private int remaining;

  @Override
  public int inflate(Inflater inflater) throws DataFormatException {
    int result = inflater.inflate(buffer, offset, remaining);
    offset += result;
    remaining -= result;
    return result;
  }

  @Override
  public int available() {
    return remaining;
  }

  /**
   * Must be called before inflate. len is the free space counted from offset, and available
   * reports it.
   */
  public void setBuffer(byte[] buffer, int offset, int len) {
    this.buffer = buffer;
    this.offset = offset;
    this.remaining = len;
  }

}
