package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable triple whose parts may be null; equal triples hash alike, so it serves as a map key.
 */
public final class CacheKey<A, B, C> {
  public final @Nullable A first;
  public final @Nullable B second;
  public final @Nullable C third;

  public CacheKey(@Nullable A first, @Nullable B second, @Nullable C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public int hashCode() {
    // Null parts hash without error.
    return Objects.hash(first, second, third);
  }

  @Override
  public boolean equals(Object o) {
    // The type arguments are not compared, so keys with equal parts are equal whatever their
    // declared types.
    if (o != null && o.getClass() == CacheKey.class) {
      final CacheKey key = (CacheKey)o;
      return Objects.equals(first, key.first) && Objects.equals(second, key.second) && Objects.equals(third, key.third);
    }
    return false;
  }

  @Override
  public String toString() {
    return "(" + first + "," + second + "," + third + ")";
  }
}
