package norterex;

/**
 * Position pair.
 *
 * 位置对
 */
public class PositionPair {

  /** {@code X}-Coord. */
  public int posX;

  /** {@code Y}-Coord. */
  public int posY;

  /** Start {@code X}-Coord. */
  public int startX;

  /** Start {@code Y}-Coord. */
  public int startY;

  /**
   * Sets both initial and the final position.
   *
   * 同时设置开始和结束位置。
   *
   * @param x {@code X}
   * @param y {@code Y}
   */
  public void setPosition(int x, int y) {
    // Start and current position begin equal; later updates to posX and posY measure movement from
    // the start.
    posX = startX = x;
    posY = startY = y;
  }
}
