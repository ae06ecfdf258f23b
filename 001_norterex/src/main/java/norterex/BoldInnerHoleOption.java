/*
 * Declares a boolean setting, off by default and applied without restart, that
 * DotPainter.computeSize reads when deciding whether to grow a dot by one pixel.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
        key = "log.graph.draw.dotBoldWithInnerHole",
        def = false,
        needsRestart = false,
        alternates = {"log.graph.dot.drawBoldWithInnerHole"},
        desc = "If set to `true` the Log Graph will show 'bold' dots with same inner hole as plain dots."
)
class BoldInnerHoleOption extends BooleanProperty {
}
