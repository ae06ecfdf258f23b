/*
 * Declares a table's per-row appearance: cell values, row backgrounds, selection, text and header
 * colors, decorations, and tooltips. Each lookup takes a row index and a RowModel. It also
 * declares members named for caching, value synchronization and a dirty state, whose behavior is
 * left to implementations.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RowStyler {

  @Nullable
  Object getCellValue(int row, RowModel model);

  @Nullable
  Color getRowBackground(int row, RowModel model);

  @Nullable
  Color getCellColor(int row, RowModel model, boolean selected, boolean focused, boolean rowBackground);

  @NotNull
  Color resetCache();

  @Nullable
  Color getSelectionColor(int row, RowModel model, boolean focused);

  @Nullable
  Color getTextColor(int row, RowModel model, boolean selected);

  @NotNull
  Color getValueSynchronized();

  @NotNull
  Color getSelectedForeground();

  @NotNull
  Color getHeaderBackground();

  @NotNull
  Color getHeaderForeground();

  Color setValue(boolean update);

  List getRowDecorations(int row, RowModel model);

  void getCachedValue();

  boolean isDirty();

  @Nullable
  String getTooltip(SpacedStyledText folded, int row, boolean forSelection);
}
