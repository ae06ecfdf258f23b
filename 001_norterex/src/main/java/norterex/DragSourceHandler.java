/*
 * Adapts SWT drag-source events for a graph view. dragStart asks the GraphViewDragSource for the
 * dragged items and reports a cancel when it returns null. dragSetData accepts only the configured
 * transfer types. dragFinished clears DraggedObjectHolder. The handler takes the event's drag
 * image and disposes it on the finish and error paths. It sets the source's dragActive flag, so
 * onFinish fires only after a successful start.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;

class DragSourceHandler extends DragSourceAdapter {
	final GraphViewDragSource source;
	final DragCallback callback;
	final List transferTypes;
	private Image dragImage;

	DragSourceHandler(GraphViewDragSource source, DragCallback callback, List transferTypes) {
		this.source = source;
		this.callback = callback;
		this.transferTypes = transferTypes;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		List dragData = source.dragStart(event);
		if (dragData == null) {
			if (callback != null) {
				callback.onCancel();
			}

			return;
		}

		GraphViewDragSource.log.info("drag start");
		// Disposes any image left from an earlier drag before taking ownership of the new event
		// image.
		if (dragImage != null) {
			dragImage.dispose();
		}

		dragImage = event.image;
		if (callback != null) {
			callback.onStart(dragData);
		}

		source.dragActive = true;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		boolean found = false;

		for (Object transferType : transferTypes) {
			Transfer transfer = (Transfer)transferType;
			if (transfer.isSupportedType(event.dataType)) {
				found = true;
			}
		}

		if (!found) {
			event.doit = false;
			if (dragImage != null) {
				dragImage.dispose();
				dragImage = null;
			}

			GraphViewDragSource.log.info("drag set data - error");
		} else {
			// The transferred payload is a single empty string; the dragged items are not placed
			// in the event data.
			event.data = new String[]{""};
			GraphViewDragSource.log.info("drag set data");
		}
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		GraphViewDragSource.log.info("drag finished");
		DraggedObjectHolder.clearValue();
		if (dragImage != null) {
			dragImage.dispose();
			dragImage = null;
		}

		// When no callback is set, dragActive is not reset here.
		if (source.dragActive) {
			if (callback != null) {
				source.dragActive = false;
				callback.onFinish();
			}
		}
	}
}
