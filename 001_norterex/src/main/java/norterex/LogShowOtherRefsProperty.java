/*
 * Boolean setting, default off, that shows other refs in the graph even when they are not selected
 * in the branches view.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class LogShowOtherRefsProperty extends @QPropDescB(
	key = "log.graph.ref.showOther",
	def = false,
	alternates = {"log.graph.showOtherRefs"},
	desc = "Set to `true` to show *Other* refs in the Log graph even if not explicitly selected in the *Branches* view."
) BooleanProperty {
}
