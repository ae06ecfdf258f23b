/*
 * Tray icon that accepts tooltip and click handler calls and does nothing with them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NullTrayIcon implements SystemTrayIcon {
  @Override
  public void setToolTip(final String text) {
  }

  @Override
  public void setClickHandler(@NotNull final Runnable runnable) {
  }
}
