package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Set this Option to <code>false</code> to prevent the drag and drop to rearrange explorers.
 *
 */
class DndEnabledOption extends @QPropDescB(key = "docking.dnd.enable", def = true, needsRestart = false, desc = "Set this option to `false` to prevent drag and drop to rearrange views.") BooleanProperty {

	/**
	 * Default true; when false, a mouse press never starts a drag.
	 */
	public DndEnabledOption() {
		super();
	}
}
