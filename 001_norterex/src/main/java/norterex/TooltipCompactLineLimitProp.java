/*
 * Integer setting "tooltip.compactLineLimit", default 3 and at least 1: the number of lines a
 * compact tooltip keeps before truncating.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class TooltipCompactLineLimitProp extends @QPropDescI(def = 3, min = 1, desc = "If a tooltip has more lines than this property defines, it will show by default only the first line and can be expanded by pressing F1.", key = "tooltip.compactLineLimit", needsRestart = false) IntegerProperty {
}
