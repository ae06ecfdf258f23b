/*
 * Boolean setting read by FilterManager; its default of false makes filter commands run through sh
 * -c instead of being split and executed directly.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;
import com.miratra.core.prop.BooleanProperty;

class InvokeFilterDirectlyProperty extends @QPropDescB(
	key = "core.git.invokeFilterDirectly",
	def = false,
	needsRestart = false,
	desc = "Set to `true` to directly invoke Git-filters, instead of wrapping into a shell-call."
) BooleanProperty {
}
