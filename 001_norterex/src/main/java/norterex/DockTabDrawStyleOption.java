package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * This option configures how the docking tab folder controls will be shown.
 *
 */
class DockTabDrawStyleOption extends @QPropDescI(key = "docktabFolder.drawStyle", max = 3, def = 2, desc = "This option configures how the docking tab folder controls will be shown.") IntegerProperty {

	/**
	 * Values 0 to 3, default 2; DockTab.paint draws each style differently.
	 */
	public DockTabDrawStyleOption() {
		super();
	}
}
