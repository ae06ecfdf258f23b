/*
 * Hands out consecutive integer indexes to named icon slots from a static counter, in declaration
 * order.
 */
package norterex;

public final class IconIndex {

  /**
   * Starts at 0, and each slot initializer below takes its current value and then increments it,
   * so SLOT_A is 0 and SLOT_V is 21.
   */
  private static int nextIndex;

  // Each slot takes the next sequential index.
  public static final int SLOT_A = IconIndex.nextIndex++;
  public static final int SLOT_B = IconIndex.nextIndex++;
  public static final int SLOT_C = IconIndex.nextIndex++;
  public static final int SLOT_D = IconIndex.nextIndex++;
  public static final int SLOT_E = IconIndex.nextIndex++;
  public static final int SLOT_F = IconIndex.nextIndex++;
  public static final int SLOT_G = IconIndex.nextIndex++;
  public static final int SLOT_H = IconIndex.nextIndex++;
  public static final int SLOT_I = IconIndex.nextIndex++;
  public static final int SLOT_J = IconIndex.nextIndex++;
  public static final int SLOT_K = IconIndex.nextIndex++;
  public static final int SLOT_L = IconIndex.nextIndex++;
  public static final int SLOT_M = IconIndex.nextIndex++;
  public static final int SLOT_N = IconIndex.nextIndex++;
  public static final int SLOT_O = IconIndex.nextIndex++;
  public static final int SLOT_P = IconIndex.nextIndex++;
  public static final int SLOT_Q = IconIndex.nextIndex++;
  public static final int SLOT_R = IconIndex.nextIndex++;
  public static final int SLOT_S = IconIndex.nextIndex++;
  public static final int SLOT_T = IconIndex.nextIndex++;
  public static final int SLOT_U = IconIndex.nextIndex++;
  public static final int SLOT_V = IconIndex.nextIndex++;

  /**
   * After class initialization this returns 22, one past the last slot. Reordering or inserting
   * declarations shifts every later index.
   */
  public static int getNextIndex() {
    return nextIndex;
  }
}
