/*
 * Keys commit entries by the integer their version maps to in indexMap; an unmapped version gets
 * the map's size, e.g. 3 with three entries.
 */
package norterex;

import java.util.Map;

class MapIndexer extends LongKeyComparator<CommitEntry> {
    final Map indexMap;

    
    MapIndexer(OutputHandler owner, Map map) {
        indexMap = map;
        super();
    }

    @Override
    protected long keyOf(CommitEntry entry) {
        Integer integer = (Integer)indexMap.get(entry.getVersion());
        return integer!=null ? integer.intValue() : indexMap.size();
    }
}
