/*
 * Forwards SWT drop-target events for the graph view. Drag-over and drop go to the drop handler,
 * leaving the view clears its drop cursor, and entering proposes a move.
 */
package norterex;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;

class DropListener implements DropTargetListener {
  final GraphView view;
  final GraphViewDropHandler owner;

  DropListener(GraphViewDropHandler handler, GraphView view) {
    this.owner = handler;
    this.view = view;
  }

  @Override
  public void dragEnter(DropTargetEvent e) {
    // Proposes a move when offered, as the DropTarget was created for moves only.
    if ((e.operations & DND.DROP_MOVE) != 0) {
      e.detail = DND.DROP_MOVE;
    }
  }

  @Override
  public void dragLeave(DropTargetEvent e) {
    view.clearCursor();
  }

  @Override
  public void dragOperationChanged(DropTargetEvent e) {
  }

  @Override
  public void dragOver(DropTargetEvent e) {
    // Expand and scroll feedback are set before the handler runs, because the handler ORs its
    // insert or select feedback into this value.
    e.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
    owner.handleDragOver(e);
  }

  @Override
  public void dropAccept(DropTargetEvent e) {
  }

  @Override
  public void drop(DropTargetEvent e) {
    owner.handleDrop(e);
  }
}
