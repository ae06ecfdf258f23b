/*
 * Holds an object's complete content in memory; LooseObjectWriter writes exactly this array and
 * uses its length as the size.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RawObjectLoader extends GitObject {

  private final byte[] data;

  public RawObjectLoader(@NotNull Sha1Digest id, @NotNull ObjectType type, byte[] data) {
    super(id, type);
    this.data = data;
  }

  public byte[] getData() {
    return this.data;
  }

}
