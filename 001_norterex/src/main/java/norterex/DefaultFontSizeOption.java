/*
 * Integer setting for the default font size, at most 50, defaulting to 0, where 0 keeps the system
 * size.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class DefaultFontSizeOption extends @QPropDescI(
		key = "ui.fonts.defaultSize",
		def = 0,
		max = 50,
		desc = "This option defined what font size should be used as default. The value `0` means to not override the system default."
) IntegerProperty {
}
