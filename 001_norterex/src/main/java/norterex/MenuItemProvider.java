/*
 * Adds entries to a MenuBuilder for a column and an optional row.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MenuItemProvider {

  void createMenuItems(int column, @Nullable Integer row, @NotNull MenuBuilder menu);
}
