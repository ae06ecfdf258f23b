/*
 * Drag policy for row moves: a drag may start only when focusRow is 0, the payload wraps the given
 * items as they are, and no transfer spec is supplied.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 *  Drag policy for moving rows from table view.
 */
class RowDragPolicy implements DragHandler
{
  @Override
  public boolean canDrag(final Table table, final int focusRow)
  {
    return focusRow == 0;
  }

  @Override
  @NotNull
  public DragPayload createPayload(final List items, final int focusRow)
  {
    return DragPayload.of(items);
  }

  @Override
  public TransferSpec getTransferSpec()
  {
    return null;
  }
}
