/*
 * Holds a copied list of NamedEntry items and the set of distinct FileStatus keys they carry. It
 * answers overlap and containment tests between that key set and a given one. Every test returns
 * false when there are no items, and duplicate statuses count once.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ObjectSelection
{
  private final List items;
  private final Set keys;

  protected ObjectSelection(@NotNull List items)
{
    if (items==null) {
      nullCheckFailed(0);
    }
    keys = new HashSet();
    // Copies the list, so later changes to the caller's list do not affect items; the keys come
    // from the same entries.
    this.items = new ArrayList(items);
    for (Iterator iterator = items.iterator(); iterator.hasNext();) {
      NamedEntry item = (NamedEntry)iterator.next();
      keys.add(item.getKey2());
    }
  }

  @Nullable
  public NamedEntry single()
  {
    if (items.size()!=1) {
      return null;
    }
    return (NamedEntry)items.get(0);
  }

  @NotNull
  public final List getItems() {
    List res = Collections.unmodifiableList(items);
    if (res==null) {
      nullCheckFailed(1);
    }
    return res;
  }

  public final boolean isSingle()
  {
    return items.size()==1;
  }

  /**
   * True if the two sets share any status; it walks the argument set.
   */
  public final boolean containsAnyKey(Set keys) {
	if (items.isEmpty())
		return false;
    for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
      FileStatus key = (FileStatus)iterator.next();
      if (this.keys.contains(key)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when every stored status is in the argument set. For example, stored {A,B} against
   * {A,B,C} is true, while stored {A,D} is false.
   */
  public final boolean containsAllKeys(Set keys)
  {
    if (items.isEmpty()) {
      return false;
    }
    for (Iterator iterator = this.keys.iterator(); iterator.hasNext();) {
      FileStatus key = (FileStatus)iterator.next();
      if (!keys.contains(key)) {
        return false;
      }
    }
    return true;
  }

  /**
   * True when the sets share no status; when there are items, this is the opposite of
   * containsAnyKey.
   */
  public final boolean containsNoKeys(Set keys)
  {
    if (items.isEmpty()) {
      return false;
    }
    for (Iterator iterator = this.keys.iterator(); iterator.hasNext();) {
      FileStatus key = (FileStatus)iterator.next();
      if (keys.contains(key)) {
        return false;
      }
    }
    return true;
  }

  public final int size() {
    return items.size();
  }

  private static void nullCheckFailed(int code)
  {
    if (code==1) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
  }
}
