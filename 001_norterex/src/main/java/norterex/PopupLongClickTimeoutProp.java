/*
 * Declares toolbar.popupLongClickTimeout, the press-and-hold delay in milliseconds before a popup
 * shows; it ranges from 100 to 10000 and defaults to 500.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class PopupLongClickTimeoutProp extends @QPropDescI(key = "toolbar.popupLongClickTimeout", min = 100, max = 10000, def = 500, needsRestart = false, desc = "This is the time in ms necessary after having clicked the toolbar button until the popup shows up.") IntegerProperty {
}
