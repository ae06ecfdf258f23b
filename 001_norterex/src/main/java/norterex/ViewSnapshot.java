/*
 * Holds a list view's items, selection, focus index, anchor and extra data; the constructor stores
 * the collections without copying them.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class ViewSnapshot {

  final List items;
  final Set selection;
  final int focusIndex;
  final Object anchor;
  final Object data;


  protected ViewSnapshot(List items, Set selection, int focusIndex, @Nullable Object anchor,
                         @Nullable Object data)
  {
    this.items = items;
    this.selection = selection;
    this.focusIndex = focusIndex;
    this.anchor = anchor;
    this.data = data;
  }
}
