/*
 * A boolean setting, default false, that ButtonPanel holds statically and sets from the display's
 * dismissal alignment.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class RightAlignedButtonsProp extends @QPropDescB(
        key = "dialog.buttonsRightAligned",
        def = false,
        desc = "Configures whether the confirmation buttons in a dialog should be right beside the aborting button."
) BooleanProperty {
}
