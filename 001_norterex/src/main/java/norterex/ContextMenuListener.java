/*
 * Callback asked to show a context menu for an optional row and point.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.Nullable;

public interface ContextMenuListener
{
  void showMenu( @Nullable Object rowData, @Nullable Point display );
}
