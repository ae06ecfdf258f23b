/*
 * Boolean setting, default on, letting the working tree, index or HEAD node be selected
 * automatically; one older key, no restart needed.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class LogWorkingTreeAutoSelectionProperty extends @QPropDescB(
	key = "log.graph.wt.autoSelection",
	def = true,
	alternates = {"log.graph.workingTreeAutoSelection"},
	desc = "Defines whether the Working Tree, Index or HEAD node should be auto-selected in certain cases.",
	needsRestart = false
) BooleanProperty {
}
