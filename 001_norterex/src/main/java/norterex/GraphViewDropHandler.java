/*
 * Lets dragged lists be moved onto the graph view's table. On each drag-over, the list is read
 * from a shared holder and the pointer becomes a drop index and placement. These are stored in
 * fields, shown as the view's drop cursor, and later used unchanged by handleDrop, so a drop
 * relies on an earlier drag-over. install keeps no reference; the listener created in the
 * constructor holds the instance.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Handles drop events into one of GraphView's.
 */
public final class GraphViewDropHandler {
  private final GraphView view;

  private final ListDropSink dropSink;

  // Compute in handleDragOver and use in handleDrop
  private int dropIndex;
  private Placement dropPosition;

  public static void install(@NotNull GraphView view, @NotNull ListDropSink dropSink) {
    new GraphViewDropHandler(view, dropSink);
  }

  private GraphViewDropHandler(@NotNull GraphView view, @NotNull ListDropSink dropSink) {
    this.view = view;
    this.dropSink = dropSink;
    final DropTarget dropTarget = new DropTarget(view.getTableControl(), DND.DROP_MOVE);
    dropTarget.setDropTargetEffect(new ListAutoScrollDropEffect(view));
    dropTarget.setTransfer(new Transfer[] { ListTransfer.getInstance() });
    dropTarget.addDropListener(new DropListener(this, view));
  }

  void handleDragOver(DropTargetEvent e) {
    final Object contents = DraggedObjectHolder.getValue();
    if (!(contents instanceof List)) {
      return;
    }

    // Zero feedback means nothing can be dropped here, so the operation is refused.
    int feedback = updateDropTarget((List<?>)contents, toControlPoint(e));

    if (feedback != 0) {
      e.feedback |= feedback;
      e.detail = DND.DROP_MOVE;
    }
    else {
      e.detail = DND.DROP_NONE;
    }

    final boolean redraw;
    // dropIndex is -1 only when insertion is refused and no accepting row is hovered; in that case
    // the cursor is cleared.
    if (dropIndex >= 0) {
      redraw = view.setCursorPosition(dropIndex, dropPosition);
    }
    else {
      redraw = view.clearCursor();
    }
    if (redraw) {
      view.redrawTable();
    }
  }

  void handleDrop(DropTargetEvent e) {
    final Object contents = DraggedObjectHolder.getValue();
    if (!(contents instanceof List)) {
      e.detail = DND.DROP_NONE;
      return;
    }

    final Point controlPoint = toControlPoint(e);

    if (dropIndex >= 0) {
      // An insert position may equal the item count, meaning after the last row, while a drop onto
      // a row needs an existing row.
      if (dropPosition == Placement.before || dropPosition == Placement.after) {
        if (dropIndex > view.getItemCount()) {
          return;
        }

        dropSink.insertAt((List<?>)contents, dropIndex);
      }
      else {
        if (dropIndex >= view.getItemCount()) {
          return;
        }

        dropSink.dropAt((List<?>)contents, dropIndex, controlPoint.x);
      }
    }

    // Focus returns to the table even when nothing was dropped.
    view.getTableControl().setFocus();
  }

  private Point toControlPoint(DropTargetEvent e) {
    final Control control = view.getTableControl();
    return control.getDisplay().map(null, control, e.x, e.y);
  }

  // Both args must be non-null
  private int updateDropTarget(@NotNull List<?> contents, @NotNull Point p) {
    // Compute the hovered link index
    int linkIndex = view.getRowIndexAtY(p.y);
    // A row that refuses the contents is not treated as hovered.
    if (linkIndex >= 0 && !dropSink.canDropAt(contents, linkIndex, p.x)) {
      linkIndex = -1;
    }

    // Compute drop index/position, but always insert between links
    final int prevInsertIndex = computeDropLocation(p, view);

    // Negative values encode a position after the last row
    dropIndex = prevInsertIndex >= 0 ? prevInsertIndex : -prevInsertIndex;
    // Example: with 5 rows and the pointer below the last one, the location is -1 - 4 = -5, so
    // dropIndex becomes 5 with placement after.
    Assertions.assertTrue(dropIndex >= 0);
    dropPosition = null;

    // Try to insert between links first
    if (dropSink.canInsertAt(contents, dropIndex)) {
      // Hovered link
      if (linkIndex >= 0) {
        final int top = view.rowToY(linkIndex);
        final int rowHeight = view.getRowHeight();
        final int radius = rowHeight / 4;
        // Only the middle half of a row means dropping into it. With row height 20 and top 100 the
        // radius is 5, so y from 105 to 115 selects the row, while the outer quarters insert
        // between rows.
        if (RangeUtils.isInRange(top + radius, p.y, top + rowHeight - radius)) {
          dropIndex = linkIndex;
          dropPosition = Placement.at;
          return DND.FEEDBACK_SELECT;
        }
      }

      // A non-negative location inserts before that index, and the encoded past-the-end case
      // inserts after the last row.
      dropPosition = prevInsertIndex >= 0 ? Placement.before : Placement.after;
      return dropPosition == Placement.before ? DND.FEEDBACK_INSERT_BEFORE : DND.FEEDBACK_INSERT_AFTER;
    }
    // Then try to drop content directly into a link
    else {
      // When insertion is refused, only a row that accepts the drop can be the target.
      dropIndex = linkIndex;

      if (dropIndex >= 0) {
        dropPosition = Placement.at;
        return DND.FEEDBACK_SELECT;
      }
      else {
        return DND.FEEDBACK_NONE;
      }
    }
  }

  private static int computeDropLocation(Point p, GraphView view) {
    final int index = view.getRowIndexAtY(p.y);
    if (index >= 0) {
      final int top = view.rowToY(index);
      final int rowHeight = view.getRowHeight();
      // The lower half of a row targets the gap below it: for row 3 at top 60 with height 20, y 75
      // gives 4.
      return p.y > top + rowHeight / 2 ? index + 1 : index;
    }

    // Off the rows: with no rows the gap is 0. Above the last row's bottom it is also 0, and at or
    // below it the past-the-end code is -1 - lastIndex.
    final int rowCount = view.getItemCount();
    if (rowCount == 0) {
      return 0;
    }

    final int lastIndex = rowCount - 1;
    return p.y < view.rowToY(lastIndex) + view.getRowHeight() ? 0 : -1 - lastIndex;
  }
}
