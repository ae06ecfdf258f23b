package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * This constant configures the maximum time in ms between the reception of the start and the end drag event.
 */
class DndMaxTimeOption extends @QPropDescI(key = "docking.dnd.maxTime", def = 10000, min = 5000, max = 60000, needsRestart = false, desc = "This constant configures the maximum time in ms between beginning and ending a drag operation to be accepted.") IntegerProperty {

	/**
	 * Releases later than this many ms (default 10000, range 5000 to 60000) are ignored.
	 */
	public DndMaxTimeOption() {
		super();
	}
}
