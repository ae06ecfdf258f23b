/*
 * Declares a boolean setting, default false, that HeadLineStyler checks first; when true the HEAD
 * line counts as strong whatever the DPI.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class HeadLinePreservesColorProp extends @QPropDescB(
   key = "log.graph.draw.headLinePreservesColor",
   def = false,
   needsRestart = false,
   alternates = {"log.graph.headLinePreservesColor"},
   desc = "Set to `true` to have the HEAD first-parent history preserve its ref color instead of turning to black."
) BooleanProperty {
}
