/*
 * macOS variant that only keeps the task bar item. Tooltip and click handler calls have no effect.
 */
package norterex;

import org.eclipse.swt.widgets.TaskItem;
import org.jetbrains.annotations.NotNull;

class TaskBarTrayIcon implements SystemTrayIcon {
  TaskBarTrayIcon(final TaskItem item) {
    this.item = item;
  }

  @Override
  public void setClickHandler(@NotNull final Runnable runnable) {

  }

  @Override
  public void setToolTip(final String text) {
  }

  final TaskItem item;
}
