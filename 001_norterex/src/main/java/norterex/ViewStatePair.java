/*
 * Holds final caret snapshots of the left and right panes, which CommitCompareView stores per
 * file.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ViewStatePair {
   final LayoutCell leftState;
   final LayoutCell rightState;

   public ViewStatePair(@NotNull LayoutCell leftState, @NotNull LayoutCell rightState) {
      this.leftState = leftState;
      this.rightState = rightState;
   }
}
