/*
 * SWT tray icon. create picks an image for the display's scale, adds a tray item whose menu the
 * factory builds in a separate shell, and shows that menu when the item fires its listener. Each
 * instance holds a normal image and an optional alternate one. updateImage shows whichever one
 * showAlternate selects, and that flag is toggled by the TrayBlinker built in the constructor.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SwtSystemTray implements SystemTrayIcon {
  private static final Logger2 log = Log.getLogger("sc.systemtray.impl.swt");

  @NotNull
  public static SystemTrayIcon create(@NotNull final Set<Image> icons, @Nullable final Set<Image> alternateIcons, @NotNull final ComponentFactory factory, @NotNull final Tray tray) {

    // The target width is 16 pixels times the display's DPI factor, e.g. 32 for a factor of 2.
    final int iconSize = WidgetUtils.getDpiFactor(tray.getDisplay()) * 16;
    final Image icon = pickIcon(iconSize, icons);
    final Image alternate = alternateIcons != null ? pickIcon(iconSize, alternateIcons) : null;

    final TrayItem trayItem = new TrayItem(tray, 0);
    trayItem.setImage(icon);

    // the tray menu lives in its own shell
    final Menu menu = (Menu)factory.createComponent(new Shell(tray.getDisplay(), 0));

    trayItem.addListener(35, event -> {
      // The menu may already have been disposed along with its shell, in which case the event is
      // ignored.
      if (menu.isDisposed()) {
        return;
      }
      menu.setVisible(true);
    });

    return new SwtSystemTray(trayItem, icon, alternate);
  }

  private SwtSystemTray(@NotNull final TrayItem item, @NotNull final Image icon, @Nullable final Image alternateIcon) {
    this.item = item;
    this.icon = icon;
    this.alternateIcon = alternateIcon;
    blinker = new TrayBlinker(this, 500, true, item, item);
  }

  @Override
  public void setClickHandler(@NotNull final Runnable handler) {
    // Each call adds one more listener, and earlier handlers stay registered.
    item.addListener(14, event -> handler.run());
  }

  @Override
  public void setToolTip(final String text) {
    item.setToolTipText(text);
  }

  final void updateImage() {
    item.setImage(showAlternate ? alternateIcon : icon);
  }

  private static Image pickIcon(final int size, @NotNull final Set<Image> icons) {

    // An exact width match wins at once. Otherwise the widest image is kept, e.g. widths 16, 48
    // and 24 with target 32 give 48. An empty set trips the assert.
    Image bestIcon = null;
    int bestSize = 0;

    // pick the exactly matching size, or the largest if it is not available
    for (final Image icon : icons) {
      final int iconSize = icon.getBounds().width;
      if (iconSize == size) {
        bestIcon = icon;
        bestSize = iconSize;
        break;
      } else if (bestIcon == null || iconSize > bestSize) {
        bestIcon = icon;
        bestSize = iconSize;
      }
    }

    assert bestIcon != null;
    log.info("using tray icon " + bestSize);

    return bestIcon;
  }

  private final TrayItem item;
  private final Image icon;
  private final Image alternateIcon;
  private final DelayedUpdateTask blinker;
  /**
   * Flipped by TrayBlinker and read by updateImage, which is why it is package-private.
   */
  boolean showAlternate;
}
