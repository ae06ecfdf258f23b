/*
 * Multi-step operations that may be underway in a repository, with helpers grouping the rebase,
 * cherry-pick and revert variants; a null state means none is underway.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum OperationInProgress {
  BISECTING,
  CHERRY_PICKING,
  CHERRY_PICKING_COMMITTED,
  MERGING,
  REBASING_REBASING,
  REBASING_MERGE,
  REBASING_INTERACTIVE,
  REVERTING,
  REVERTING_COMMITTED;

  /**
   * Each helper accepts null; for null, every helper except isSafeState returns false.
   */
  public static boolean isRebasing(@Nullable OperationInProgress state) {
    return state == REBASING_INTERACTIVE || state == REBASING_MERGE || state == REBASING_REBASING;
  }

  public static boolean isCherryPicking(@Nullable OperationInProgress state) {
    return state == CHERRY_PICKING || state == CHERRY_PICKING_COMMITTED;
  }

  public static boolean isReverting(@Nullable OperationInProgress state) {
    return state == REVERTING || state == REVERTING_COMMITTED;
  }

  /**
   * Safe means no operation is in progress.
   */
  public static boolean isSafeState(@Nullable OperationInProgress state) {
    return state == null;
  }
}
