/*
 * Declares the integer setting for how much connectors bend, defaulting to 0 with no declared
 * bounds, applied without restart and also read under an alternate key.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class RectilinearityProperty extends @QPropDescI(
        key = "log.graph.layout.rectilinearity",
        def = 0,
        needsRestart = false,
        alternates = "log.graph.rectilinearity",
        desc = "This system property affects how straight connectors will be (degree of \"bending\").") IntegerProperty {
}
