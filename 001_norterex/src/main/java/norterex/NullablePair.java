/*
 * Immutable pair whose second element may be null, with equality and hashing that cover both
 * elements.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NullablePair<A, B> {
  public final @NotNull A first;
  public final @Nullable B second;

  public NullablePair(@NotNull A first, @Nullable B second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public int hashCode() {
    // XOR of the two hashes, with 0 for a null second, so (x,null) hashes exactly like x.
    return first.hashCode() ^ (second != null ? second.hashCode() : 0);
  }

  @Override
  public boolean equals(Object o) {
    // The exact class check means a NullablePair never equals a Pair holding the same elements.
    if (o != null && o.getClass() == NullablePair.class) {
      final NullablePair pair = (NullablePair)o;
      return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
    }
    return false;
  }

  @Override
  public String toString() {
    return "(" + first + "," + second + ")";
  }
}
