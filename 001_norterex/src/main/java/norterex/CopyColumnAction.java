package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies the texts of the selected rows in the column under a header position, one row per line.
 */
final class CopyColumnAction extends Action {
  private final ControlState owner;
  private final Point position;

  CopyColumnAction(@NotNull ControlState owner, @NotNull String name, @NotNull Point position) {
    super(name);
    this.owner = owner;
    this.position = position;
  }

  @Override
  protected boolean isEnabled() {
    // Enabled only with a selection and a column under the position; execute looks the column up
    // again and returns quietly if there is none.
    return this.owner.getSelectionCount() > 0 && findColumn() != null;
  }

  @Override
  protected void execute() {
    final TableModel column = findColumn();
    if (column == null) {
      return;
    }
    final StringBuilder result = new StringBuilder();
    for (final Object row : this.owner.getSelectedRows()) {
      // A null cell text becomes an empty line, so each selected row gives exactly one line, the
      // last one ending in a newline too.
      result.append(StringUtils.nullToEmpty(column.getText(row)));
      result.append('\n');
    }
    DisplayManager.copyToClipboard(result.toString());
  }

  /**
   * The column whose horizontal extent holds the position, measured on the top visible row.
   */
  @Nullable
  private TableModel findColumn() {
    final Table table = this.owner.getTable();
    // With no rows there is no item to read column bounds from.
    if (table.getItemCount() == 0) {
      return null;
    }
    final TableItem item = table.getItem(table.getTopIndex());
    for (int column = 0; column < table.getColumnCount(); column++) {
      final Rectangle bounds = item.getBounds(column);
      // Left edge inclusive, right edge exclusive: bounds x=100, width=50 cover 100 to 149, so a
      // point on a shared border falls into the right-hand column.
      if (bounds.x <= this.position.x && this.position.x < bounds.x + bounds.width) {
        return this.owner.getColumnDefinition(table.getColumn(column));
      }
    }
    return null;
  }
}
