/*
 * Lists the head flag first and then every value of the map in its iteration order, as one
 * unmodifiable list.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class MergedItemSource implements ItemSource {

	final ValueFlag head;
	final Map entries;

	public MergedItemSource(ValueFlag added, Map map) {
		this.head = added;
		this.entries = map;
	}

	@Override
	public List getItems() {
		return Stream.concat(Stream.of(this.head), this.entries.values().stream()).toList();
	}

}
