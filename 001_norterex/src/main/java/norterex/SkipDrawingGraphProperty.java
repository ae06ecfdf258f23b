/*
 * Boolean debug flag, off by default and changeable without a restart, exposed as
 * GraphColumnGroup.skipDrawingGraphProp.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class SkipDrawingGraphProperty extends @QPropDescB(key = "debug.log.graph.skipDrawingGraph", def = false, needsRestart = false, desc = "Internal debug property") BooleanProperty {
}
