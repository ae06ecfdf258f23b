package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stored layout of one table's columns, looked up by the table's key (see
 * {@link ColumnStateProvider}): the column keys in display order, which of them are visible, their
 * widths and the sort order. The table reads it on setup and writes it back when it is disposed.
 */
public interface ColumnState {

  /**
   * Keys of all stored columns, visible ones first in display order.
   */
  @NotNull
  List getColumns();

  /**
   * Whether the column was visible when the layout was last saved.
   */
  boolean isVisible(@NotNull String columnKey);

  /**
   * The stored width, or null when none is stored for the column.
   */
  @Nullable
  ColumnWidth getColumnWidth(@NotNull String columnKey);

  /**
   * The stored sort order as a list of {@link SortSpec}; empty when none is stored.
   */
  @NotNull
  List getSortOrders();

  /**
   * Stores the layout; sortOrders is null when the table is not sortable, so the stored sort order
   * is kept.
   */
  void save(@NotNull List allColumns, @NotNull List visibleColumns, @Nullable List sortOrders, @NotNull List columnWidths);
}
