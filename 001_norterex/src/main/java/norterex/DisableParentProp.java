/*
 * Boolean property, on by default, that BaseDialog reads once to decide whether a modal dialog
 * disables its parent shell.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class DisableParentProp extends @QPropDescB(key = "dialog.disableParent", def = true, desc = "Determines whether the parent window is disabled while showing a modal dialog.") BooleanProperty {
}
