/*
 * Integer setting for the monospace font size, from 5 to 40 with a default of 10.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MonospaceFontSizeOption extends @QPropDescI(
		key = "monospaceFont.size",
		min = 5,
		max = 40,
		def = 10,
		desc = "The font size that should be used for monospace\\/fixed-width font."
) IntegerProperty {
}
