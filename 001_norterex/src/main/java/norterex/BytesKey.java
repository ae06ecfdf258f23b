/*
 * Wraps a byte array so it can act as a key: equality and hash code follow the array's contents
 * rather than its identity, so two wrappers of equal bytes match in a hash map. The array is
 * stored as given, so changing it afterwards changes the key.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BytesKey {

  private final byte[] bytes;

  @Nullable
  public static BytesKey wrap(@Nullable byte[] bytes) {
    // A null array yields null rather than a wrapper.
    return bytes != null ? new BytesKey(bytes) : null;
  }

  private BytesKey(@NotNull byte[] bytes) {
    if (bytes == null) {
      throwNullViolation(0);
    }
    super();
    this.bytes = bytes;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(this.bytes);
  }

  @Override
  public boolean equals(Object obj) {
    // An exact class match is required, so an instance of a subclass never equals a plain
    // BytesKey.
    if (obj != null && obj.getClass() == this.getClass()) {
      BytesKey other = (BytesKey) obj;
      return Arrays.equals(this.bytes, other.bytes);
    } else {
      return false;
    }
  }

  private static void throwNullViolation(int index) {
    String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(message);
  }
}
