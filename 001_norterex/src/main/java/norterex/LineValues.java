package norterex;

import java.util.HashMap;
import java.util.Map;

// link targets and colors referenced by the markup of one line
class LineValues {

	/**
	 * Keys are per-line link and color numbers starting at 1.
	 */
	final Map /*<Integer linkIndex, String link>*/ links = new HashMap();
	final Map /*<Integer columnIndex, ColorValue value>*/ columns = new HashMap();
}
