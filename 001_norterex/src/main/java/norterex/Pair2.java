package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable pair whose parts may both be null; usable as a map key.
 */
public final class Pair2<A, B> {
  public final @Nullable A first;
  public final @Nullable B second;

  public Pair2(@Nullable A first, @Nullable B second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public int hashCode() {
    // A null part hashes as 0, matching Objects.equals treating two nulls as equal.
    return Objects.hashCode(first) * 31 + Objects.hashCode(second);
  }

  @Override
  public boolean equals(Object o) {
    // Compares the exact class, so a pair equals only another Pair2.
    if (o != null && o.getClass() == Pair2.class) {
      final Pair2 pair = (Pair2)o;
      return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
    }
    return false;
  }

  @Override
  public String toString() {
    return "(" + first + "," + second + ")";
  }
}
