/*
 * Supplies a stored object's size, its bytes, or a read through a callback.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ObjectSource {
  public long getSize() throws GitException;

  @Nullable
  public byte[] getBytes() throws GitException;

  @Nullable
  public Object load(StreamReadCallback action) throws GitException;
}
