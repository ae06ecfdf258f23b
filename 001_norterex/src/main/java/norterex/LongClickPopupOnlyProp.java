/*
 * Declares the boolean setting toolbar.longClickPopupOnly, default false. Its description says
 * that a short click on a drop-down button runs the default action and that only a press-and-hold
 * opens the menu.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class LongClickPopupOnlyProp extends @QPropDescB(key = "toolbar.longClickPopupOnly", def = false, needsRestart = false, desc = "Clicking on a toolbar button with additional drop-down menu only should show the drop-down menu when clicking and holding the mouse button for a moment. A short click on any part of the button will invoke the button's default action.") BooleanProperty {
}
