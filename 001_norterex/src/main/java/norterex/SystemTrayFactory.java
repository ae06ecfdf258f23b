/*
 * Chooses the tray icon implementation: a do-nothing icon when the display has no tray or the
 * setting is off, a task bar item on macOS, and an SWT tray icon elsewhere. Along the way it also
 * sets whether the frame manager runs without a menu bar.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.eclipse.swt.widgets.Tray;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SystemTrayFactory {
  /**
   * Read once when the class loads, so later changes to the setting do not affect create.
   */
  private static final boolean enabled = new SystemTrayEnabledProperty().getValueSynchronized();

  @NotNull
  public static SystemTrayIcon create(final FrameManager frameManager, final Set<Image> icons, @Nullable final Set<Image> alternateIcons, @NotNull final ComponentFactory factory) {
    return createIfEnabled(frameManager, icons, alternateIcons, factory, enabled);
  }

  @NotNull
  public static SystemTrayIcon createIfEnabled(final FrameManager frameManager, final Set<Image> icons, @Nullable final Set<Image> alternateIcons, @NotNull final ComponentFactory factory, final boolean enabled) {

    final Tray systemTray = frameManager.getDisplay().getSystemTray();
    if (systemTray == null) {
      return createNullTray();
    }

    if (!enabled) {
      return createNullTray();
    }

    if (Platform2.isMacOs()) {
      frameManager.setNoMenuBar(false);

      final TaskBar bar = DisplayManager.getSystemTaskBar();
      if (bar != null) {
        final TaskItem item = bar.getItem(null);
        if (item != null) {
          return new TaskBarTrayIcon(item);
        }
      }
      return createNullTray();
    } else {
      final SystemTrayIcon trayIcon = SwtSystemTray.create(icons, alternateIcons, factory, systemTray);
      // On other platforms, the no-menu-bar mode follows the exitWhenLastWindowsClosed system
      // property, which defaults to false.
      frameManager.setNoMenuBar(SystemProperties.getBoolean("exitWhenLastWindowsClosed", false));
      return trayIcon;
    }
  }

  @NotNull
  private static SystemTrayIcon createNullTray() {
    return new NullTrayIcon();
  }
}
