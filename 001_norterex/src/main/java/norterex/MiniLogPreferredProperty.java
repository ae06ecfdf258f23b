/*
 * Integer setting with declared range 1 to 20 and default 3, used by MiniLog as the least row
 * count shown and, multiplied by row height, as its requested height.
 */
package norterex;

import com.miratra.core.prop.QPropDescI;
import com.miratra.core.prop.IntegerProperty;

class MiniLogPreferredProperty extends @QPropDescI(key = "standard.miniLog.preferred",
        alternates = {"standard.miniLog.pref"},
        def = 3,
        min = 1,
        max = 20,
        needsRestart = false,
        desc = "The preferred commit count to show (if enough space is available).")
        IntegerProperty {
}
