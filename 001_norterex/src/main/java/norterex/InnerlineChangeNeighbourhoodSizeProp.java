/*
 * Integer setting with default 2, read once by LineCompareOptions and passed to both
 * TextDiffAlgorithm and TokenDiffAlgorithm.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class InnerlineChangeNeighbourhoodSizeProp extends @QPropDescI(
        key = "compare.innerlineChangeSmallIdenticalNeighbourhoodSize",
        def = 2,
        desc = "The number of equal/changed blocks to consider to the small-area-erasure algorithm."
) IntegerProperty {
}
