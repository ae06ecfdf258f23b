package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SWT drag listener of a {@link TableDragSource}. The dragged rows themselves travel through
 * the clipboard; ListTransfer carries their texts, and the handler's own transfer, if any, the
 * data that its spec converts them to.
 */
final class TableDragListener extends DragSourceAdapter {
  private final TableDragSource owner;
  @Nullable
  private final ProgressListener listener;
  private final List transfers;
  @Nullable
  private final TransferSpec spec;
  @Nullable
  private List dragged;

  TableDragListener(@NotNull TableDragSource owner, @Nullable ProgressListener listener, @NotNull List transfers, @Nullable TransferSpec spec) {
    this.owner = owner;
    this.listener = listener;
    this.transfers = transfers;
    this.spec = spec;
  }

  @Override
  public void dragStart(DragSourceEvent event) {
    // A null result means nothing is dragged, and dragSetData then supplies no data.
    this.dragged = this.owner.onDragStart(event);
    // Marks a drag that this listener started; dragFinished does nothing without it.
    this.owner.dragActive = this.dragged != null;
    if (this.dragged != null && this.listener != null) {
      this.listener.begin();
      this.listener.update(this.dragged);
    }
  }

  @Override
  public void dragSetData(DragSourceEvent event) {
    if (this.dragged == null) {
      return;
    }
    // ListTransfer is checked first, so it wins when a data type matches both transfers.
    if (ListTransfer.getInstance().isSupportedType(event.dataType)) {
      String[] texts = new String[this.dragged.size()];
      for (int i = 0; i < texts.length; i++) {
        // String.valueOf turns a null row into "null" rather than failing.
        texts[i] = String.valueOf(this.dragged.get(i));
      }
      event.data = texts;
    } else if (this.spec != null && this.transfers.contains(this.spec.getTransfer()) && this.spec.getTransfer().isSupportedType(event.dataType)) {
      event.data = this.spec.convert(this.dragged);
    }
  }

  @Override
  public void dragFinished(DragSourceEvent event) {
    if (!this.owner.dragActive) {
      return;
    }
    this.owner.dragActive = false;
    final List items = this.dragged;
    // Cleared before the owner is told, so the listener holds no rows once the drag ends.
    this.dragged = null;
    // Only a drop that SWT reports as a completed move counts as moved; copies and cancelled drops
    // pass false.
    this.owner.onDragFinished(items, event.doit && event.detail == DND.DROP_MOVE);
  }
}
