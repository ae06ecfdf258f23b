/*
 * Adapts an Iterator to the Enumeration interface so SortedProperties.keys can hand out its sorted
 * key list.
 */
package norterex;

import java.util.Enumeration;
import java.util.Iterator;

class SortedKeyEnumeration implements Enumeration {
    
    final Iterator keyIterator;
    
    SortedKeyEnumeration(SortedProperties sortedProperties, Iterator keysIterator) {
        this.keyIterator = keysIterator;
    }
    
    @Override
    public boolean hasMoreElements() {
        return keyIterator.hasNext();
    }
    
    @Override
    public Object nextElement() {
        return keyIterator.next();
    }
}
