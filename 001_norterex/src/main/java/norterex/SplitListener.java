/*
 * Callbacks around an animated change made by SplitController.setVisibleSide; neither fires when
 * the split is hidden or nothing changes.
 */
package norterex;

public interface SplitListener {
  void onBeforeChange(SplitSide side);
  /**
   * Sent after the final frame, or early when both controls are disposed.
   */
  void onAfterChange(SplitSide side);
}
