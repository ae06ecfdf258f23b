package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Triple whose parts may each be null. A null part hashes as 0.
 */
public final class NullableTriple<A, B, C> {
  public final @Nullable A first;
  public final @Nullable B second;
  public final @Nullable C third;

  public NullableTriple(@Nullable A first, @Nullable B second, @Nullable C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public int hashCode() {
    // XOR ignores order: (a, b, null) and (b, a, null) hash alike, though they are not equal.
    return Objects.hashCode(first) ^ Objects.hashCode(second) ^ Objects.hashCode(third);
  }

  @Override
  public boolean equals(Object o) {
    // The class is final, so the exact-class test only rules out other types.
    if (o != null && o.getClass() == NullableTriple.class) {
      final NullableTriple triple = (NullableTriple)o;
      return Objects.equals(first, triple.first) && Objects.equals(second, triple.second) && Objects.equals(third, triple.third);
    }
    return false;
  }

  @Override
  public String toString() {
    return "(" + first + "," + second + "," + third + ")";
  }
}
