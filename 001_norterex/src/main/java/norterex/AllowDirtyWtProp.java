/*
 * Declares a boolean setting, false by default and applied without restart, that
 * HistoryResetAction reads on each reset.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AllowDirtyWtProp extends @QPropDescB(
	key = "standard.reset.allowDirtyWt",
	def = false,
	needsRestart = false,
	desc = "If this option is set to `true` Reset will be applicable even if the working tree is dirty."
) BooleanProperty
{
}
