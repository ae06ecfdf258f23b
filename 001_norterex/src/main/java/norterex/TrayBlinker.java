/*
 * Repeating delayed task that, on each update, flips the tray's showAlternate flag and redraws its
 * image. It does nothing once the tray item has been disposed.
 */
package norterex;

import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.swt.widgets.Widget;

class TrayBlinker extends DelayedUpdateTask {

  final SwtSystemTray tray;
  final TrayItem item;

  TrayBlinker(final SwtSystemTray tray, final int delay, final boolean repeats,
              final Widget dependentWidget, final TrayItem item) {
    super(delay, repeats, dependentWidget);
    this.tray = tray;
    this.item = item;
  }

  @Override
  protected void update() {
    if (item.isDisposed()) {
      return;
    }
    tray.showAlternate = !tray.showAlternate;
    tray.updateImage();
  }
}
