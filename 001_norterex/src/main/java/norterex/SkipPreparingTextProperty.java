/*
 * Boolean debug flag, off by default; when it is on, ConditionalColumn neither measures nor paints
 * text and uses a fixed width of 10.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class SkipPreparingTextProperty extends @QPropDescB(key = "debug.log.graph.skipPreparingText", def = false, needsRestart = false, desc = "Internal debug property") BooleanProperty {
}
