package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * A minimum block size in lines, with a default of 3, that LineCompareOptions passes unchanged to the
 * algorithms.
 */
class InnerlineChangeThresholdMinLinesProp extends @QPropDescI(
        key = "compare.innerlineChangeThresholdMinLines",
        def = 3,
        desc = "The minimum size of a block (in lines) which will be considered as significant for the changed vs. unchanged tokens ration."
) IntegerProperty {
}
