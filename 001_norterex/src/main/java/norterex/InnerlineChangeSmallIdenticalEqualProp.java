/*
 * Integer setting with default 3. LineCompareOptions uses it as the fallback small-identical-equal
 * threshold, which individual instances can override.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class InnerlineChangeSmallIdenticalEqualProp extends @QPropDescI(
        key = "compare.innerlineChangeThresholdSmallIdenticalEqual",
        def = 3,
        desc = "The maximum amount of equal tokens which may be added to bigger, surrounding change."
) IntegerProperty {
}
