package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable holder of five values, read by position.
 */
final class Tuple5 {
  /**
   * The fields are final but the objects they hold can still change. Any of the five may be null.
   */
  public final @Nullable Object first;
  public final @Nullable Object second;
  public final @Nullable Object third;
  public final @Nullable Object fourth;
  public final @Nullable Object fifth;

  Tuple5(@Nullable Object first, @Nullable Object second, @Nullable Object third, @Nullable Object fourth, @Nullable Object fifth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
    this.fifth = fifth;
  }
}
