package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The definition of one column of a {@link ControlState} table: its header key, how a row shows in
 * it, and how rows sort by it.
 */
public interface TableModel<T> {
  /**
   * The header text (before localization), which also identifies the column in stored column
   * states.
   */
  @NotNull
  String getKey();

  /**
   * Whether the user may resize the column.
   */
  boolean isEditable();

  default boolean isRightAligned() {
    return false;
  }

  /**
   * The comparator to sort the rows by this column; null if the column can't be sorted.
   */
  @Nullable
  RowComparator<T> getComparator();

  /**
   * Called when a physical column is created for this definition in the view.
   */
  void addFilter(@NotNull ControlState view);

  /**
   * Called when that physical column is disposed again.
   */
  void removeFilter(@NotNull ControlState view);

  /**
   * The plain text of the row's cell, as copied to the clipboard.
   */
  @Nullable
  String getText(@NotNull T row);

  /**
   * Fills the virtual table item of the row; columnIndex is the creation index of the column.
   */
  void updateItem(@NotNull TableItem item, int columnIndex, @NotNull T row);

  /**
   * Writes the tooltip of the row's cell; x is the position inside the cell.
   */
  void fillCell(@NotNull T row, int x, @NotNull StyledTextSink sink);

  /**
   * Called when the table measures the row's cell. TableColumn adds its text width to event.width
   * here.
   */
  void onMeasureItem(@NotNull Event event, @NotNull T row);

  /**
   * Paints the row's cell.
   */
  void onEraseItem(@NotNull Event event, @NotNull T row);
}
