/*
 * Declares the integer setting for arrow length in rows, defaulting to 1 and bounded to 1 through
 * 4, applied without restart and also read under an alternate key.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class ArrowLengthProperty extends @QPropDescI(
        key = "log.graph.layout.arrowLength",
        def = 1,
        min = 1,
        max = 4,
        needsRestart = false,
        alternates = "log.graph.arrowLength",
        desc = "Specifies the length of the arrow which will be used to denoted distant commits (in number of rows).") IntegerProperty {
}
