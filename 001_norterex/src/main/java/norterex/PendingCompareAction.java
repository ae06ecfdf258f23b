package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a compare view does with new content once it is first visible.
 */
public interface PendingCompareAction {
  /**
   * Goes to the first change, or resets the split when there is none.
   */
  PendingCompareAction DEFAULT = (model, selectLeftSide) -> model.goToNextOrReset(selectLeftSide);

  void run(@NotNull CompareModel model, boolean selectLeftSide);
}
