/*
 * Immutable pair of two values declared non-null, with value equality and a string form such as
 * (a,b).
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class Pair<A, B> {
  public final A first;
  public final B second;

  public Pair(@NotNull A first, @NotNull B second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public int hashCode() {
    // Because of XOR, (x,y) and (y,x) share a hash, although they are equal only when x equals y.
    return first.hashCode() ^ second.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (o != null && o.getClass() == Pair.class) {
      final Pair<?, ?> pair = (Pair<?, ?>)o;
      return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
    }
    return false;
  }

  @Override
  public String toString() {
    return "(" + first + "," + second + ")";
  }
}
