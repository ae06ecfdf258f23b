/*
 * Integer setting, default 1 and at most 2, that chooses when the working tree or index node is
 * drawn bold; no restart needed.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class LogWorkingTreeInBoldProperty extends @QPropDescI(
	key = "log.graph.draw.workingTreeInBold",
	def = 1,
	max = 2,
	alternates = {"log.graph.showWorkingTreeInBold"},
	desc = "Defines whether in the Log the Working Tree (or Index) node is shown in bold. 0=never, 1=only if changed, 2=always",
	needsRestart = false
) IntegerProperty {
}
