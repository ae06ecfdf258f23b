/*
 * Collection wrapper with a shared empty instance.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;

public final class ItemList3 extends EntryCollection {
  public static final ItemList3 EMPTY = new ItemList3(Collections.emptyList());

  public ItemList3(Collection collection) {
    super(collection);
  }
}
