package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the context menu of a repository tab at the given position of the control.
 */
public interface ContextMenuHandler
{
  /**
   * x and y give the position within the given control.
   */
  void showMenu( @NotNull PathRef tab, int x, int y, @NotNull Control control );
}
