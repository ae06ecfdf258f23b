package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * A percentage from 0 to 100, with a default of 50. LineCompareOptions divides it by 100.
 */
class InnerlineChangeThresholdProp extends @QPropDescI(
        key = "compare.innerlineChangeThreshold",
        max = 100,
        def = 50,
        desc = "The maximum ratio of changed vs. unchanged tokens (in percent) up to which an inner-line change detection will be performed."
) IntegerProperty {
}
