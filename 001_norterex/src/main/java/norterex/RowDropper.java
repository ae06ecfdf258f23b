/*
 * Passes reorder drops to RowMover, which checks and moves the items within the rows from the
 * owner's getInput and then selects them in the owner's viewer.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class RowDropper implements ReorderDropCallback
{
  private final ViewerInputBinding owner;

  RowDropper(@NotNull final ViewerInputBinding owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean canDrop(@NotNull final List items, final int dropIndex)
  {
    return RowMover.canMove(items, dropIndex, getRows());
  }

  @Override
  public void moveItem(@NotNull final List items, final int dropIndex)
  {
    RowMover.moveRows(items, dropIndex, getRows(), owner.getViewer());
  }

  @Override
  public int computeDropIndex(@NotNull final List items, final int dragOverIndex, final int insertMode)
  {
    // Returns -1 for every call, and performDrop does nothing, so only canDrop and moveItem do any
    // work.
    return -1;
  }

  @Override
  public void performDrop(@NotNull final List items, final int focusIndex, final int insertMode)
  {
  }

  private ObservableList getRows()
  {
    return owner.getInput();
  }
}
