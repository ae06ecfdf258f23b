/*
 * Base class for moving dragged rows inside a table-like control. The constructor registers a
 * TableDropListener for ListTransfer on the control's table, and that listener calls back into
 * dragOverItems while the pointer moves and dropItems on release. Both methods act only when
 * DraggedObjectHolder holds a List. They map the event position into table coordinates and leave
 * the decision and the move to the subclass hooks, and the model is redrawn after each drop.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 *  Handles drop for table like controls.
 */
abstract class AbstractTableDropHandler
{
  private final ControlState model;

  protected abstract int computeDropIndex(@NotNull List items, @NotNull Point tablePoint, @NotNull ControlState model);
  protected abstract void moveItems(@NotNull List items, int index, @NotNull ControlState model);

  protected AbstractTableDropHandler(@NotNull ControlState model)
  {
    this.model = model;
    MultiDropTarget.register(model.getTable(), ListTransfer.getInstance(), new TableDropListener(this));
  }

  final void dragOverItems(final DropTargetEvent event)
  {
    final Object clipboard = DraggedObjectHolder.getValue();
    if (!(clipboard instanceof List))
    {
      return;
    }
    final Point point = toTablePoint(event);
    final int dropIndex = computeDropIndex((List)clipboard, point, model);
    // A result other than FEEDBACK_NONE is OR-ed into the feedback bits the listener already set,
    // and only then is the operation switched to a move; otherwise the event keeps the operation
    // chosen on enter.
    if (dropIndex != DND.FEEDBACK_NONE)
    {
      event.feedback |= dropIndex;
      event.detail = DND.DROP_MOVE;
    }
  }

  final void dropItems(final DropTargetEvent event)
  {
    final Object clipboard = DraggedObjectHolder.getValue();
    if (!(clipboard instanceof List))
    {
      event.detail = DND.DROP_NONE;
      return;
    }
    final Point point = toTablePoint(event);
    moveItems((List) clipboard, point.x, model);
    model.redraw();
  }

  private Point toTablePoint(final DropTargetEvent event)
  {
    final Table table = model.getTable();
    final Point point = table.getDisplay().map(null, table, event.x, event.y);
    return point;
  }
}
