/*
 * Boolean setting, false by default; when true, UiResources uses the base font for info text
 * instead of a smaller one.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class UseDefaultInfoFontOption extends @QPropDescB(
		key = "ui.fonts.useDefaultAsInfo",
		def = false,
		desc = "By default, the info font is made a little bit smaller than the default system font. When set to `true`, the default font is also used as the info font."
) BooleanProperty {
}
