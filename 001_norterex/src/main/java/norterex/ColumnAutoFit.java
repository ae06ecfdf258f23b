/*
 * Keeps the only column of a single-column table exactly as wide as the table's client area.
 * onTableEvent stops users from resizing the column and refits it on every table resize, and
 * isColumnEnabled returns false for every column.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

public final class ColumnAutoFit implements TableEventHandler
{
  @Override
  public void onTableEvent( @NotNull Table table, @NotNull EntryRegistry entries )
  {
    // Requires exactly one registered entry and none disabled, since only column 0 is fitted.
    Assertions.assertTrue( entries.size() == 1 );
    Assertions.assertTrue( entries.countDisabled() == 0 );
    TableColumn column = table.getColumn( 0 );
    column.setResizable( false );
    table.addListener( SWT.Resize, ( e ) -> fitColumnToTable( table, column ) );
    if( Platform2.isLinux() )
    {
      // start with a non-zero width; the column is resized automatically afterwards
      column.setWidth( 1 );
    }
  }

  @Override
  public boolean isColumnEnabled( int styleID, @NotNull TableColumn column )
  {
    return false;
  }

  private void fitColumnToTable( Table table, TableColumn column )
  {
    int clientWidth = table.getClientArea().width;
    // Skipping an unchanged width avoids calling setWidth again on each resize event.
    if( column.getWidth() != clientWidth )
    {
      column.setWidth( clientWidth );
    }
  }
}
