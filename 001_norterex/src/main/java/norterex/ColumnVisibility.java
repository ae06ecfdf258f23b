/*
 * Shows and hides table columns by key. The visible columns and their order live in ControlState,
 * and its column definitions hold every known column. Queries map those TableModel entries to
 * their keys, and setColumnVisible edits a copy of the visible list and writes it back whole
 * through setColumnOrder.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColumnVisibility
{
  private final ControlState model;

  ColumnVisibility( @NotNull ControlState model )
  {
    this.model = model;
  }

  @NotNull
  public List getVisibleColumns()
  {
    return model.getVisibleColumns();
  }

  private void applyVisibleColumns( @NotNull List visibleColumns )
  {
    model.setColumnOrder( visibleColumns );
  }

  public List getVisibleNames()
  {
    final List result = new ArrayList();
    for( Object column : getVisibleColumns() )
    {
      result.add( ((TableModel)column).getKey() );
    }

    return result;
  }

  /**
   * Hidden names are sorted alphabetically, so unlike getVisibleNames their order does not follow
   * the columns.
   */
  public List getHiddenNames()
  {
    final List visibles = getVisibleColumns();

    final List result = new ArrayList();
    // collect all columns which are not visible
    for( Object column : model.getColumnDefinitions() )
    {
      if( visibles.contains( column ) )
      {
        continue;
      }

      result.add( ((TableModel)column).getKey() );
    }

    // sort the hidden names
    Collections.sort( result );
    return result;
  }

  /**
   * Showing a column appends it after the visible ones, while showing an already visible column or
   * an unknown key writes nothing back. The visible column is returned when showing; null is
   * returned for an unknown key and for every hide, including a hide of a column that is not
   * visible.
   */
  @Nullable
  public TableModel setColumnVisible( String columnName, boolean visible )
  {
    final List newVisibleColumns = new ArrayList( getVisibleColumns() );
    TableModel column = findColumn( columnName, newVisibleColumns );

    if( visible )
    {
      if( column != null )
      {
        return column;
      }
      column = findColumn( columnName, model.getColumnDefinitions() );
      if( column == null )
      {
        // Unknown column

        return null;
      }
      newVisibleColumns.add( column );
    }
    else
    {
      if( column == null )
      {
        return null;
      }
      newVisibleColumns.remove( column );
    }

    applyVisibleColumns( newVisibleColumns );

    return visible ? column : null;
  }

  /**
   * Returns the first column whose key equals name, and a null name matches a column with a null
   * key.
   */
  @Nullable
  private TableModel findColumn(
    String name,
    List columns )
  {
    for( Object column : columns )
    {
      if( Objects.equals( name, ((TableModel)column).getKey() ) )
      {
        return (TableModel)column;
      }
    }

    return null;
  }
}
