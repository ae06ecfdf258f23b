/*
 * Minimal tray icon contract: a tooltip and a click handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SystemTrayIcon {
  void setClickHandler(@NotNull Runnable runnable);
  void setToolTip(final String text);
}
