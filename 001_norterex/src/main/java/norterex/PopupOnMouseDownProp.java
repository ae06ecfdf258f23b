/*
 * Declares the boolean setting toolbar.popupOnMouseDown, default false. It opens a drop-down
 * button's menu as soon as the left mouse button goes down, instead of on release or after a hold.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PopupOnMouseDownProp extends @QPropDescB(key = "toolbar.popupOnMouseDown", def = false, needsRestart = false, desc = "Clicking on a drop-down menu toolbar button should show the drop-down menu immediately when clicking with the left mouse button. Otherwise the drop-down menu will only be displayed when releasing the mouse button or after a short moment (click and hold).") BooleanProperty {
}
