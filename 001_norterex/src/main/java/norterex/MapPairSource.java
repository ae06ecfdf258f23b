/*
 * Lists the values of the first map followed by those of the second, each in its map's iteration
 * order, as one unmodifiable list that keeps duplicates.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class MapPairSource implements ItemSource {
	final Map firstMap;
	final Map secondMap;

	public MapPairSource(Map map, Map map1) {
		this.firstMap = map;
		this.secondMap = map1;
	}

	@Override
	public List getItems() {
		return Stream.concat(this.firstMap.values().stream(), this.secondMap.values().stream()).toList();
	}

}
