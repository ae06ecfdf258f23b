package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

/**
 * Specifies one elementary sorting phase (based on a column).
 * It consists of a row comparator, a column, and an ascending/descending flag
 */
final class SortEntry
{
  final RowComparator descriptor;

  /**
   * Table column. Used for displaying the sorting-triangle in UI
   */
  final TableColumn tableColumn;
  boolean descending;

  SortEntry( @NotNull RowComparator descriptor, @NotNull TableColumn tableColumn )
  {
    this.descriptor = descriptor;
    this.tableColumn = tableColumn;
  }

  @Override
  public String toString()
  {
    return this.tableColumn.getText() + " " + (descending ? 'v' : '^');
  }

  protected int getSwtSortDirection()
  {
    // Maps the flag to the SWT header arrow constant.
    return this.descending ? SWT.DOWN : SWT.UP;
  }
}
