/*
 * Boolean debug flag, off by default; when it is on, ConditionalColumn still measures its text but
 * does not paint it.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class SkipDrawingTextProperty extends @QPropDescB(key = "debug.log.graph.skipDrawingText", def = false, needsRestart = false, desc = "Internal debug property") BooleanProperty {
}
