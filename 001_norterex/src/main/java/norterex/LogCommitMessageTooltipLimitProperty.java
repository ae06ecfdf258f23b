/*
 * Integer setting capping the commit message length shown in a tooltip, default 1024 and at most
 * 4096, with one older key and no restart.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class LogCommitMessageTooltipLimitProperty extends @QPropDescI(
	key = "log.graph.tooltip.commitMessageLimit",
	max = 4096,
	def = 1024,
	alternates = {"log.graph.commitMessageToolTipLimit"},
	desc = "The maximum commit message length displayed in the tooltip.",
	needsRestart = false
) IntegerProperty {
}
