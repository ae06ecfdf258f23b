/*
 * Holds string entries newest first. load and loadFiltered replace the entries from a PrefsNode
 * collection, removeFromStore writes the current entries to the store under key, and migrate moves
 * numbered entries from Preferences into the store. addRecent and remove change memory only.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * List of values stored in other order, useful for list with recently-used items.<p>
 *
 * If an item is added, it is put at first position.
 * Older duplicate values are removed from the list.
 */
public final class RecentList {
    private final List entries = new ArrayList();

    /**
     * Returns items with the most-recent one at index 0.
     */
    public List getEntries() {
        List result = new ArrayList(entries);
        result.removeIf(Objects::isNull);

        return Collections.unmodifiableList(result);
    }

    /**
     * Adds a value to the beginning.
     */
    public void addRecent(String value, int maxCount) {
        entries.remove(value);
        entries.add(0, value);

        trim(maxCount);
    }

    /**
     * Removes given value.
     */
    public void remove(String value) {
        entries.remove(value);
    }

    public void removeFromStore(String key, PrefsNode store) {
        ConfigUtils.writeCollection(key, entries, store);
    }

    /**
     * Loads items.
     */
    public void load(String key, PrefsNode store) {
        loadFiltered(key, store, false);
    }

    public void loadFiltered(String key, PrefsNode store, boolean ignoreEmpty) {
        // A LinkedHashSet drops repeated values while keeping the first position of each.
        LinkedHashSet items = new LinkedHashSet();
        ConfigUtils.readCollection(key, items, store);
        boolean cleanup = false;

        if (ignoreEmpty) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                if (StringUtils.isBlank((String) it.next())) {
                    it.remove();
                    cleanup = true;
                }
            }
        }

        CollectionUtils.replaceContents(entries, items);

        // The store is rewritten only when blank values were dropped.
        if (cleanup) {
            removeFromStore(key, store);
        }
    }

    /**
     * Inside store.write, reads a count from key.count and items from key.0 up to key.(count-1),
     * so a count of 2 reads key.0 and key.1. Found items are appended to the current entries and
     * each legacy key is deleted. With a count above 0 the combined entries are written to the
     * store; otherwise the entries are loaded from it.
     */
    public void migrate(String key, Preferences prefs, PrefsNode store) {
        store.write(() -> {
            String countKey = countKey(key);
            int entryCount = prefs.getInt(countKey, 0);
            for (int i = 0; i < entryCount; i++) {
                String indexKey = indexKey(key, i);
                String item = prefs.getString(indexKey, null);
                if (item != null) {
                    entries.add(item);
                }

                prefs.remove(indexKey);
            }

            prefs.remove(countKey);

            if (entryCount > 0) {
                removeFromStore(key, store);
            }
            else {
                load(key, store);
            }
            return null;
        });
    }

    /**
     * Keeps the first maxCount non-null entries and removes later non-null ones, leaving nulls in
     * place. Example with maxCount 2 and [a, null, b, c]: a and b bring the count to 0, c drives
     * it to -1 and is removed, giving [a, null, b].
     */
    private void trim(int maxCount) {
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            String value = (String) i.next();
            if (value != null && --maxCount < 0) {
                i.remove();
            }
        }
    }

    @NotNull
    private static String countKey(String key) {
        return key + ".count";
    }

    @NotNull
    private static String indexKey(String key, int i) {
        return key + "." + i;
    }
}
