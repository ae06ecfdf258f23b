/*
 * Declares an integer setting, default 2 within 1 to 4, that HeadLineStyler compares with the DPI
 * factor to decide whether the HEAD line is strong.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class HeadLineDpiScalingProp extends @QPropDescI(
   key = "log.graph.draw.headLineStrongAtDpiScaling",
   def = 2,
   min = 1,
   max = 4,
   needsRestart = false,
   alternates = {"log.graph.headLineStrongAtDpiScaling"},
   desc = "Specifies the minimum DPI-scaling factor for which the HEAD's first-parent history should show up bold."
) IntegerProperty {
}
