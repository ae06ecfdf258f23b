/*
 * Forwards table drag-over and drop events to an AbstractTableDropHandler; the leave,
 * operation-change and drop-accept callbacks do nothing.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;

class TableDropListener implements DropTargetListener
{
  final AbstractTableDropHandler handler;

  TableDropListener( AbstractTableDropHandler handler )
  {
    this.handler = handler;
  }

  @Override
  public void dragEnter( DropTargetEvent event )
  {
    // Offers a copy when the source allows one; dragOverItems later switches it to a move if the
    // handler reports a drop position.
    if( (event.operations & DND.DROP_COPY) != 0 )
    {
      event.detail = DND.DROP_COPY;
    }
  }

  @Override
  public void dragLeave( DropTargetEvent event )
  {
  }

  @Override
  public void dragOperationChanged( DropTargetEvent event )
  {
  }

  @Override
  public void dragOver( DropTargetEvent event )
  {
    if( ListTransfer.getInstance().isSupportedType( event.currentDataType ) )
    {
      final Object clipboard = DraggedObjectHolder.getValue();
      if( clipboard instanceof List )
      {
        // Replaces any incoming feedback bits with scroll alone, so the handler's bits are added
        // to scroll feedback only.
        event.feedback = DND.FEEDBACK_SCROLL;
        handler.dragOverItems( event );
      }
    }
  }

  public void dropAccept( DropTargetEvent event )
  {
  }

  @Override
  public void drop( DropTargetEvent event )
  {
    handler.dropItems( event );
  }
}
