/*
 * Boolean setting, default on, for keeping the HEAD node selected when working-tree auto-selection
 * is off; no restart needed.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class LogPreserveHeadSelectionProperty extends @QPropDescB(
	key = "log.graph.wt.preserveHeadSelection",
	def = true,
	desc = "Defines whether the HEAD node selection should be preserved (only applicable if `log.graph.wt.autoSelection` is disabled).",
	needsRestart = false
) BooleanProperty {
}
