/*
 * Forwards each of the three drag-source callbacks unchanged to the wrapped listener, so a
 * subclass can override one callback, adjust the event and still pass it on through super.
 */
package norterex;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

class DelegatingDragSourceListener implements DragSourceListener {

    private final DragSourceListener delegate;

    public DelegatingDragSourceListener(DragSourceListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        delegate.dragStart(event);
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        delegate.dragSetData(event);
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        delegate.dragFinished(event);
    }
}
