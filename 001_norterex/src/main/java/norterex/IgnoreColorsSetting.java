/*
 * A boolean setting, off by default, for whether selected tree and table items keep their colored
 * text.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class IgnoreColorsSetting extends @QPropDescB(
   key = "ui.ignoreColorsIfSelected",
   def = false,
   desc = "Determines whether items with colored text in tree and table controls should show the foreground color when selected. Default is platform-specific."
) BooleanProperty {
}
