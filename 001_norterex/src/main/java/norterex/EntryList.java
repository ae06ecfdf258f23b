/*
 * Wraps a list of KeyedEntry objects, stored as given without copying, and finds one by its FsPath
 * key with a linear scan.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class EntryList {
    private final List entries;

    public static EntryList empty() {
        return new EntryList(new ArrayList());
    }

    public EntryList(List entries) {
        this.entries = entries;
    }

    @Nullable
    public KeyedEntry findByKey(FsPath key) {
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            KeyedEntry entry = (KeyedEntry)iterator.next();
            if (entry.getKey().equals(key)) {
                return entry;
            }
        }

        return null;
    }
}
