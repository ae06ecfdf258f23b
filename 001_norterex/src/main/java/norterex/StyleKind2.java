/*
 * Assigns consecutive style indexes in static initialization order, so KIND_FIRST to KIND_FOURTH
 * become 0 to 3 and getCount returns 4; IconCache sizes its sprite sheet from that count.
 */
package norterex;

public final class StyleKind2 {
  private static int count;

  public static final int KIND_FIRST;

  public static final int KIND_SECOND;

  public static final int KIND_THIRD;

  public static final int KIND_FOURTH;

  static {
    KIND_FIRST = count++;
    KIND_SECOND = count++;
    KIND_THIRD = count++;
    KIND_FOURTH = count++;
  }

  public static int getCount() {
    return count;
  }
}
