/*
 * Item list whose version counter rises on every setItems call, so callers can detect a
 * replacement by comparing versions.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class VersionedItemList
{

  private int version;
  private List items = new ArrayList();

  public int getCount()
  {
    return items.size();
  }

  @Nullable
  public Object getItem(final int index)
  {
    if ( index < 0 || index >= items.size() )
    {
      return null;
    }

    return items.get( index );
  }

  public int indexOf(@Nullable Object item)
  {
    if ( item == null )
    {
      return -1;
    }

    return items.indexOf( item );
  }

  public List getItems()
  {
    // The read-only view wraps the current list, so after setItems a view taken earlier still
    // shows the old items.
    return Collections.unmodifiableList( items );
  }

  public void setItems(List newItems)
  {
    items = new ArrayList( newItems );
    // Incremented even when the new items equal the old ones.
    version++;
  }

  public int getVersion()
  {
    return version;
  }
}
