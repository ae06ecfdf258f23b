/*
 * Integer setting for the length of displayed short commit ids, defaulting to 8 and limited to 4
 * through 40.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class ShortShaLengthSetting extends @QPropDescI(
		key = "core.shortShaLength",
		def = 8,
		min = 4,
		max = 40,
		desc = "The length of a short commit ID to be used by NorteRex (mainly for displaying)."
) IntegerProperty {
}
