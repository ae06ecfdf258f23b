package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

/**
 * Sorts controls via RowComparators.
 * Support for multi-column sorting
 */
final class TableSorter
{
  private static final Logger2 LOG = Log.getLogger( "q.table.sorting" );

  private final Map columnKeys;
  private final List sortKeys;
  private final Table table;
  private final TableResortListener listener;

  /**
   * Built lazily and reset to null whenever sortKeys or directions change; it also captures the
   * multi-column option at build time, so toggling the option only applies after a reset.
   */
  private Comparator comparator;
  /**
   * The runnable to call after the sorting has been changed by clicking a column.
   */
  private Runnable onSort;

  private static final BooleanProperty sortByMultipleColumnsProp = new SortByMultipleColumnsOption();

  public TableSorter(
    @NotNull Table table,
    TableResortListener listener )
  {
    this.columnKeys = new HashMap();
    this.sortKeys = new LinkedList();

    this.listener = listener;
    this.table = table;
  }

  @Override
  public String toString()
  {
    StringBuilder result = new StringBuilder();
    for( Object sk : sortKeys )
    {
      if( result.length() > 0 )
      {
        result.append( ", " );
      }
      result.append( ((SortEntry)sk).toString() );
    }
    result.insert( 0, '(' );
    result.append( ')' );
    return result.toString();
  }

  /**
   * Compares two row objects using the current sort columns
   */
  public int compare( Object arg0, Object arg1 )
  {
    // The lambda reads sortKeys live, but a direction toggle by clicking does not reset it; the
    // entry's flag is read on each compare anyway.
    if( this.comparator == null )
    {
      final boolean isSortbyMultipleColumns = sortByMultipleColumnsProp.getValueSynchronized();

      this.comparator = ( o1, o2 ) ->
      {
        for( Object sk : sortKeys )
        {
          int comparisonResult = ((SortEntry)sk).descriptor.compare( o1, o2, ((SortEntry)sk).descending );
          // With multi-column sorting off only the first key decides; with no keys every pair
          // compares equal.
          if( comparisonResult != 0 || !isSortbyMultipleColumns )
          {
            return comparisonResult;
          }
        }
        return 0;
      };
    }
    return comparator.compare( arg0, arg1 );
  }

  public void registerColumn(
    @NotNull TableColumn column,
    @NotNull RowComparator descriptor )
  {
    column.addListener( SWT.Selection, ( e ) -> this.onColumnClicked( column ) );
    // Registering a column again replaces its entry, and its old listener stays attached.
    this.columnKeys.put( column, new SortEntry( descriptor, column ) );
  }

  public List getSortColumns()
  {
    List result = new ArrayList( this.sortKeys.size() );
    for( Object sortEntry : sortKeys )
    {
      result.add( ((SortEntry)sortEntry).tableColumn );
    }
    return result;
  }

  /**
   * Tells if the column is sorted in descending order
   */
  public boolean isColumnDescending( TableColumn column )
  {
    SortEntry sk = (SortEntry)this.columnKeys.get( column );
    if( sk == null )
    {
      // Unregistered columns are a programming error rather than an unsorted state.
      throw new BugException( "column " + column.getText() + " has not been registered for sorting" );
    }
    return sk.descending;
  }

  public void clearSorting()
  {
    this.sortKeys.clear();
    this.comparator = null;
  }

  /**
   * Add a sorting column.
   * Columns can be added as many times as wanted (for a multi-column sorting), whether the column is currently present or not
   */
  public void addSortColumn( @NotNull TableColumn column, boolean descending )
  {
    SortEntry sk = (SortEntry)this.columnKeys.get( column );
    if( sk == null )
    {
      throw new BugException( "column " + column.getText() + " has not been registered for sorting" );
    }
    sk.descending = descending;
    this.sortKeys.add( sk );
    this.comparator = null;
  }

  /**
   * Change the table's current sorting indicator to reflect what the sorter does
   */
  public void updateTableSortIndicator()
  {
    // Only the first sort key is shown; the table is refreshed whenever there is a sort key.
    if( !sortKeys.isEmpty() && table.getHeaderVisible() )

    {
      SortEntry sk = (SortEntry)sortKeys.getFirst();
      table.setSortColumn( sk.tableColumn );
      table.setSortDirection( sk.getSwtSortDirection() );
    }
    else
    {
      table.setSortColumn( null );
      table.setSortDirection( SWT.NONE );
    }
    if( !sortKeys.isEmpty() )
    {
      listener.refreshAfterResorting();
    }
  }

  public void removeColumns( @NotNull List columns )
  {
    boolean changed = false;
    for( Object column : columns )
    {
      // Removed columns are also unregistered, so later lookups for them throw.
      SortEntry sk = (SortEntry)this.columnKeys.remove( column );
      if( sk != null )
      {
        // Removes just the first occurrence of an entry that was added twice.
        if( sortKeys.remove( sk ) )
        {
          changed = true;
        }
      }
    }
    if( changed )
    {
      this.comparator = null;
    }
  }

  private void onColumnClicked( @NotNull final TableColumn column )
  {
    SortEntry sk = (SortEntry)Assertions.requireNotNull( this.columnKeys.get( column ) );
    LOG.info( "Clicked table column " + sk.toString() + " for table " + DebugFlags.describe( table ) );
    Object firstEntry = CollectionUtils.getFirstOrNull( sortKeys );
    // Clicking the primary column only flips its direction; the cached comparator reads the flag
    // live, so it needs no reset.
    if( firstEntry == sk )
    {
      // Column was already selected => sorting direction only changes
      sk.descending = !sk.descending;
    }
    else
    {
      // Column is newly selected => sorting direction is initially ascending,
      //  and this column is placed at the beginning of the list without discarding previous columns

      sortKeys.remove( sk );
      sk.descending = false;
      // Earlier keys shift down one priority, giving reverse click order, e.g. clicking B then A
      // sorts by A, then B.
      sortKeys.add( 0, sk );
      this.comparator = null;
    }
    LOG.info( "Sort order now: " + toString() + " for table " + DebugFlags.describe( table ) );

    this.updateTableSortIndicator();

    if( onSort != null )
    {
      onSort.run();
    }
  }
}
