/*
 * Declares an integer property, with an alternate key, that limits the pixel width refs may take
 * in the graph. The default is 200, and GraphRowList reads it once.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MaxRefLengthDesc extends @QPropDescI(
    key = "log.graph.ref.maxLength",
    def = 200,
    alternates = "log.graph.maxRefsLength",
    desc = "Use this system property to specify the maximum horizontal space (in pixels) " +
        "which may be occupied by refs in the Log graph. If there are more refs than maximum available " +
        "space, display will be truncated by an 'N refs' box."
) IntegerProperty {
}
