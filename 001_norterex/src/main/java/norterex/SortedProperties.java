/*
 * Properties whose keys() and entrySet() views both come back sorted, so save() writes the file in
 * a stable order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

class SortedProperties extends Properties {
    
    @Override
    public synchronized Enumeration keys() {
        final List keys = new ArrayList();
        for(final Enumeration e = super.keys(); e.hasMoreElements();) {
            // The cast assumes every key is a String.
            keys.add((String)e.nextElement());
        }
        keys.sort(Comparators.NATURAL_ORDER);
        final Iterator keysIterator = keys.iterator();
        return new SortedKeyEnumeration(this, keysIterator);
    }
    
    @Override
    public @NotNull Set entrySet() {
        final List entries = new ArrayList(super.entrySet());
        // Sorts by the entry's toString, which for map entries is key=value, so order follows the
        // key text; the LinkedHashSet keeps that order.
        entries.sort(Comparators.of((Function<Map.Entry, String>) entry -> entry.toString()));
        return new LinkedHashSet(entries);
    }
}
