package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.jetbrains.annotations.NotNull;

/**
 *  Adds row moving functionality to model views.
 */
public final class RowMover
{
  /**
   * Installs row mover on view represented by specified row provider.
   *
   * @param rx specified row provider.
   */
  public static void install(@NotNull final ViewerInputBinding rx)
  {
    final ControlState viewer = rx.getViewer();

    TableDragSource.install(viewer, DND.DROP_MOVE, new RowDragPolicy());
    TableDropHandler.install(viewer, new RowDropper(rx));
  }

  /**
   * True only if the index lies within 0..size and every item is non-null, present in rows, and
   * not dropped onto its own slot.
   */
  public static boolean canMove(@NotNull final List items, final int insertIndex, final ObservableList rows)
  {
    if( !RangeUtils.isInRange( 0, insertIndex, rows.size() ) )
    {
      return false;
    }

    for( Object item : items )
    {
      if( item == null )
      {
        return false;
      }

      final int oldIndex = rows.indexOf( item );
      if( oldIndex < 0 )
      {
        // One item not available in model

        return false;
      }

      // Rejects insertIndex equal to oldIndex or oldIndex+1, which leaves the item in place.
      if( RangeUtils.isInRange( oldIndex, insertIndex, oldIndex + 1 ) )
      {
        // Dropping inside dragged range

        return false;
      }
    }

    return true;
  }

  public static void moveRows(
    @NotNull final List items,
    final int index,
    final ObservableList rows,
    final ControlState model )
  {
    Assertions.assertTrue( items.size() > 0 && !items.contains( null ) );
    Assertions.assertTrue( rows.containsAll( items ) );
    Assertions.assertTrue( RangeUtils.isInRange( 0, index, rows.size() ) );
    // Remembers the target row by identity, because removing items shifts indices; null means
    // append.
    final Object insertOn = index < rows.size() ? rows.get( index ) : null;
    Assertions.assertTrue( !items.contains( insertOn ) );

    // Batches removal and insertion into one change notification.
    rows.getChangeGuard().lock();
    try
    {
      // remove the items and insert them again before the target row
      rows.removeAll( items );
      final int insertAt = insertOn != null ? rows.indexOf( insertOn ) : rows.size();
      Assertions.assertTrue( insertAt >= 0 );

      final List cache = new ArrayList( items.size() );
      for( Object item : items )
      {
        cache.add( item );
      }
      rows.addAll( insertAt, cache );
    }
    finally
    {
      rows.getChangeGuard().tryUnlock();
    }
    // Reselects the moved items after the update ends.
    model.selectItems( (Collection)items );
  }
}
