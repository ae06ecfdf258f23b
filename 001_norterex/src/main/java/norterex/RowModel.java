/*
 * A minimal row model: a row count, plus a row object by index that may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface RowModel {

  int getRowCount();

  @Nullable
  Object getRow(int row);
}
