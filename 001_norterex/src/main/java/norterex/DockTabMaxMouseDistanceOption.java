package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * Maximum distance between mouse down and mouse up so that the mouse up still is processed.
 */
class DockTabMaxMouseDistanceOption extends @QPropDescI(
	key = "docktabFolder.maxMouseDownUpDistance",
	def = 9,
	desc = "This option configures the maximum distance between the mouse down and mouse up event so the latter still will be processed."
) IntegerProperty {

	/**
	 * Default 9 pixels, the same figure DockDragHandler uses as its drag start threshold.
	 */
	public DockTabMaxMouseDistanceOption() {
		super();
	}
}
