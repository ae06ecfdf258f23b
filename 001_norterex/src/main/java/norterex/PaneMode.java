/*
 * Pane modes; both factories yield left or right and never unified.
 */
package norterex;

public enum PaneMode {
  left, right, unified;

  public static PaneMode fromFlag(boolean flag) {
    return flag ? left : right;
  }

  public static PaneMode forSide(ComparisonSide side) {
    return side.isLeft() ? left : right;
  }

}
