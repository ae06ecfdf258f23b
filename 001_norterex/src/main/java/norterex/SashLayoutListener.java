package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * When a side of a compare view changes its size, the sides are synchronized again and the
 * connections are repainted.
 */
class SashLayoutListener implements Listener {
  final CompareModel model;

  SashLayoutListener(@NotNull CompareModel model) {
    this.model = model;
  }

  @Override
  public void handleEvent(Event event) {
    // Syncs the panes first, so that the refresh sees their new positions.
    model.syncPanes();
    model.lineColors.refresh();
  }
}
