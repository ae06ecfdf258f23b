package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * This constant configures the minimum time in ms between the reception of the start and the end drag event.
 */
class DndMinTimeOption extends @QPropDescI(key = "docking.dnd.minTime", def = 750, max = 5000, needsRestart = false, desc = "This constant configures the minimum time in ms between beginning and ending a drag operation to be accepted.") IntegerProperty {

	/**
	 * Releases sooner than this many ms after the press (default 750, at most 5000) are ignored.
	 */
	public DndMinTimeOption() {
		super();
	}
}
