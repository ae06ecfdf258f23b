package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The SWT listener of a {@link ControlState} table: fills virtual items, measures and paints cells
 * through the column definitions, and forwards selection changes.
 */
final class TableListener implements Listener {
  private final ControlState owner;
  /**
   * On Windows a cell is drawn by its column only when the GC is clipped to the cell, see
   * {@link TitledColumn#usesCustomDraw(Event)}.
   */
  private final boolean windows;

  TableListener(ControlState owner, boolean windows) {
    this.owner = owner;
    this.windows = windows;
  }

  @Override
  public void handleEvent(Event event) {
    switch (event.type) {
      case SWT.SetData:
        // SWT sends SetData for a virtual table when an item first needs its contents.
        this.owner.fillItemData(event);
        break;
      case SWT.MeasureItem:
        this.owner.measureCell(event);
        break;
      case SWT.EraseItem:
        // On other platforms every erase and paint event goes to the owner.
        if (!this.windows || TitledColumn.usesCustomDraw(event)) {
          this.owner.eraseCell(event);
        }
        break;
      case SWT.PaintItem:
        if (!this.windows || TitledColumn.usesCustomDraw(event)) {
          this.owner.paintCell(event);
        }
        break;
      case SWT.Selection:
        this.owner.fireSelectionListeners();
        break;
      // Any other event type the listener receives is ignored.
      default:
        break;
    }
  }
}
