package norterex;

/**
 * Utility functions for use with ranges.
 */
public final class RangeUtils {
  /**
   * Checks if a value is within a range, including bounds.
   *
   * @param lowerBound the lower bound
   * @param value the intermediate value to check
   * @param upperBound the upper bound
   * @return true if the value is within the range, false otherwise
   */
  public static boolean isInRange(long lowerBound, long value, long upperBound) {
    // Both bounds are included; when lowerBound is greater than upperBound nothing is in range.
    return lowerBound <= value && value <= upperBound;
  }

  public static boolean isInRange(double lowerBound, double value, double upperBound) {
    return lowerBound <= value && value <= upperBound;
  }

  /**
   * @param value value to check
   * @param min lower bound or smallest possible value
   * @param max upper bound or largest possible value
   * @return the value in range [min; max]
   */
  public static int clamp(int min, int value, int max) {
    // If min is greater than max, values below min still return min.
    if (value < min)
      return min;
    if (value > max)
      return max;
    return value;
  }

  /**
   * @param value value to check
   * @param min lower bound or smallest possible value
   * @param max upper bound or largest possible value
   * @return the value in range [min; max]
   */
  public static long clamp(long min, long value, long max) {
    if (value < min)
      return min;
    if (value > max)
      return max;
    return value;
  }

  /**
   * @param value value to check
   * @param min lower bound or smallest possible value
   * @param max upper bound or largest possible value
   * @return the value in range [min; max]
   */
  public static float clamp(float min, float value, float max) {
    if (value < min)
      return min;
    if (value > max)
      return max;
    return value;
  }

  /**
   * @param value value to check
   * @param min lower bound or smallest possible value
   * @param max upper bound or largest possible value
   * @return the value in range [min; max]
   */
  public static double clamp(double min, double value, double max) {
    if (value < min)
      return min;
    if (value > max)
      return max;
    return value;
  }

  public static int overlapLength(int start1, int end1, int start2, int end2) {
    Assertions.assertTrue(end1 >= start1);
    Assertions.assertTrue(end2 >= start2);

    int start = Math.max(start1, start2);
    int end = Math.min(end1, end2);
    // Touching ranges have zero overlap, e.g. 0..5 and 5..9 give 0; disjoint ranges also give 0.
    return Math.max(0, end - start);
  }
}
