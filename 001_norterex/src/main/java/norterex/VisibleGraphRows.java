/*
 * Gives read access to graph rows by index and to the visible index range.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface VisibleGraphRows {
  int getRowCount();
  int getFirstVisibleRow();
  int getLastVisibleRow();
  @Nullable GraphItem getItemAt(int index);
}
