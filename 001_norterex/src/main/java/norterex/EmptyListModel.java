/*
 * Provides an entry collection with no entries; EMPTY builds one from an empty list once, for
 * shared reuse.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;

class EmptyListModel extends EntryCollection {
    public static final EmptyListModel EMPTY = new EmptyListModel(Collections.emptyList());

    public EmptyListModel(Collection entries) {
        super(entries);
    }
}
