/*
 * Integer setting with default 5. LineCompareOptions keeps it as one fixed limit for every
 * instance, not a per-instance option.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class InnerlineChangeSmallIdenticalDifferentProp extends @QPropDescI(
        key = "compare.innerlineChangeThresholdSmallIdenticalDifferent",
        def = 5,
        desc = "The minimum amount of different tokens which comprises a surrounding change in which small identical areas may be erased."
) IntegerProperty {
}
