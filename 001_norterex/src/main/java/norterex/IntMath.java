package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Integer helper functions.
 */
public class IntMath {

  public static int roundToInt(double value) {
    // Results beyond the int range are cut down by the cast, not clamped.
    return (int)Math.round(value);
  }

  /**
   * @param d double to check.
   * @return 1, if the value is positive (&gt; 0d), -1, if the value is negative (&lt; 0d), or 0 of the value is equals
   * 0, or {@link Double#NaN}
   */
  public static int signum(double d) {
    // NaN fails both tests and yields 0.
    if (d < 0d)
      return -1;
    else if (d > 0d)
      return 1;
    return 0;
  }

  public static boolean isNearlyEqual(double a, double b) {
    // Fixed absolute tolerance of 1e-7, independent of magnitude.
    return Math.abs(a - b) < 0.0000001d;
  }

  public static int squaredDistance(int x1, int y1, int x2, int y2) {
    // Overflows for coordinate differences above about 46340.
    return square(x2 - x1) + square(y2 - y1);
  }

  public static int manhattanDistance(int x1, int y1, int x2, int y2) {
    return Math.abs(x2 - x1) + Math.abs(y2 - y1);
  }

  private static int square(int value) {
    return value * value;
  }

  public static int maxOf3(int a, int b, int c) {
    return Math.max(a, Math.max(b, c));
  }

  public static int maxOf4(int a, int b, int c, int d) {
    return Math.max(Math.max(a, b), Math.max(c, d));
  }

  public static int maxOf5(int a, int b, int c, int d, int e) {
    return Math.max(maxOf3(a, b, c), Math.max(d, e));
  }

  public static int maxOf6(int a, int b, int c, int d, int e, int f) {
    return Math.max(maxOf3(a, b, c), maxOf3(d, e, f));
  }

  /**
   * Checks whether all bits of {@code containedFlags} are set in {@code flags}.
   */
  public static boolean containsFlags(int flags, int containedFlags) {
    // Zero containedFlags are always contained.
    return (flags & containedFlags) == containedFlags;
  }

  public static int valueOrDefault(@Nullable Integer number, int defaultValue) {
    return number != null ? number : defaultValue;
  }
}
